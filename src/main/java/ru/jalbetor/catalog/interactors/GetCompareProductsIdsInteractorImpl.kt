/*
 * Reads the comparison product ids for params.productId from the Database singleton and wraps them
 * in a CoroutineResult.
 */
package ru.jalbetor.catalog.interactors

import java.util.concurrent.CancellationException

import ru.jalbetor.catalog.database.Database
import ru.jalbetor.catalog.utils.CoroutineResult

class GetCompareProductsIdsInteractorImpl : GetCompareProductsIdsInteractor {
    override suspend fun invoke(params: GetCompareProductsIdsInteractor.Params) : CoroutineResult<List<Long>> {
        return try {
            CoroutineResult.Success(Database.getInst().getCompareProducts(params.productId))
        }catch (exc:CancellationException) {
            throw exc
        }catch (exc:Throwable){
            CoroutineResult.Failure(exc)
        }
    }
}
