/*
 * Contract for loading the full ProductAnswer for one product, chosen by the productId in Params.
 */
package ru.jalbetor.catalog.interactors

import ru.jalbetor.catalog.model.ProductAnswer
import ru.jalbetor.catalog.utils.CoroutineResult

interface GetProductAnswerInteractor : BaseInteractor.ParameterizedInteractor<GetProductAnswerInteractor.Params, ProductAnswer> {

    override suspend operator fun invoke(params: Params): CoroutineResult<ProductAnswer>

    data class Params(val productId: Long) : BaseInteractor.ParameterizedInteractor.Params

}
