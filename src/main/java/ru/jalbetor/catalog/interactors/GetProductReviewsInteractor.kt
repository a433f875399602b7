/*
 * Contract for loading one product's reviews: a Params of product model and review size goes in,
 * and a CoroutineResult of Product.Review comes out.
 */
package ru.jalbetor.catalog.interactors

import ru.jalbetor.catalog.model.Product
import ru.jalbetor.catalog.utils.CoroutineResult

interface GetProductReviewsInteractor :
    BaseInteractor.ParameterizedInteractor<GetProductReviewsInteractor.Params, Product.Review> {

    override suspend fun invoke(params: Params): CoroutineResult<Product.Review>

    data class Params(val productModel: String?, val reviewSize: Int) :
        BaseInteractor.ParameterizedInteractor.Params
}
