/*
 * Contract for looking up the ids of products to compare against a given product, returned as a
 * list of Long.
 */
package ru.jalbetor.catalog.interactors

import ru.jalbetor.catalog.utils.CoroutineResult

/**
 * The annotation keeps the Long list free of wildcards in JVM signatures.
 */
interface GetCompareProductsIdsInteractor : BaseInteractor.ParameterizedInteractor<GetCompareProductsIdsInteractor.Params, List<@JvmSuppressWildcards Long>> {

    override suspend operator fun invoke(params: Params): CoroutineResult<List<Long>>

    data class Params(val productId: Long) : BaseInteractor.ParameterizedInteractor.Params

}
