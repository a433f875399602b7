/*
 * Loads the favourites Category from DataFacade and returns it as Success, or returns any
 * non-cancellation error as Failure.
 */
package ru.jalbetor.catalog.interactors

import java.util.concurrent.CancellationException

import ru.jalbetor.catalog.commons.DataFacade
import ru.jalbetor.catalog.model.Category
import ru.jalbetor.catalog.utils.CoroutineResult

class GetFavoritesInteractorImpl : GetFavoritesInteractor {
    override suspend fun invoke(): CoroutineResult<Category> {
        return try {
            val result: Category = DataFacade.getFavourites()
            CoroutineResult.Success(result)
        }catch (exc:CancellationException) {
            throw exc
        }catch (exc:Throwable){
            CoroutineResult.Failure(exc)
        }
    }
}
