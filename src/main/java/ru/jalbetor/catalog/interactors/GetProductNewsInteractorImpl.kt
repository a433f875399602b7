/*
 * Queries the Database singleton for the product's offers, using productId and the optional
 * categoryIds, and wraps the News array in a CoroutineResult.
 */
package ru.jalbetor.catalog.interactors

import java.util.concurrent.CancellationException

import ru.jalbetor.catalog.database.Database
import ru.jalbetor.catalog.model.News
import ru.jalbetor.catalog.utils.CoroutineResult

class GetProductNewsInteractorImpl : GetProductNewsInteractor {
    override suspend fun invoke(params: GetProductNewsInteractor.Params): CoroutineResult<Array<News>> {
        return try {
            CoroutineResult.Success(Database.getInst().getProductOffers(params.productId, params.categoryIds))
        }catch (exc:CancellationException) {
            throw exc
        }catch (exc:Throwable){
            CoroutineResult.Failure(exc)
        }
    }
}
