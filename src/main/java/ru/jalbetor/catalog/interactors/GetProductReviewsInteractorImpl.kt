/*
 * Loads reviews by passing both Params fields unchanged to Requester.getReviewsForProduct and
 * wrapping its result in Success, or any thrown error in Failure.
 */
package ru.jalbetor.catalog.interactors

import java.util.concurrent.CancellationException

import ru.jalbetor.catalog.model.Product
import ru.jalbetor.catalog.server.Requester
import ru.jalbetor.catalog.utils.CoroutineResult

class GetProductReviewsInteractorImpl : GetProductReviewsInteractor {

    override suspend fun invoke(params: GetProductReviewsInteractor.Params): CoroutineResult<Product.Review> {
        return try {
            CoroutineResult.Success(Requester.getReviewsForProduct(params.productModel, params.reviewSize))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            CoroutineResult.Failure(e)
        }
    }
}
