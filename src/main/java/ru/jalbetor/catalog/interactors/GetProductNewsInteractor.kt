/*
 * Contract for loading the News entries tied to a product, optionally narrowed by category ids.
 */
package ru.jalbetor.catalog.interactors

import ru.jalbetor.catalog.model.News
import ru.jalbetor.catalog.utils.CoroutineResult

interface GetProductNewsInteractor : BaseInteractor.ParameterizedInteractor<GetProductNewsInteractor.Params, Array<News>> {

    override suspend operator fun invoke(params: Params): CoroutineResult<Array<News>>

    /**
     * The categoryIds value may be null, and it is passed on to the database query as it stands.
     */
    data class Params(val productId: Long, val categoryIds: Array<String>?) : BaseInteractor.ParameterizedInteractor.Params

}
