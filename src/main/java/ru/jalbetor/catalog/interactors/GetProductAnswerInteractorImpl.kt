/*
 * Resolves a product's ProductAnswer by id through DataFacade and turns any thrown error into a
 * Failure result.
 */
package ru.jalbetor.catalog.interactors

import java.util.concurrent.CancellationException

import ru.jalbetor.catalog.commons.DataFacade
import ru.jalbetor.catalog.model.ProductAnswer
import ru.jalbetor.catalog.utils.CoroutineResult

class GetProductAnswerInteractorImpl : GetProductAnswerInteractor {
    override suspend fun invoke(params: GetProductAnswerInteractor.Params): CoroutineResult<ProductAnswer> {
        return try {
            CoroutineResult.Success(DataFacade.getProductAnswerById(params.productId))
        }catch (exc:CancellationException) {
            throw exc
        }catch (exc:Throwable){
            CoroutineResult.Failure(exc)
        }
    }
}
