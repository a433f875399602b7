/*
 * Runs a search by passing the query unchanged to Requester.getSearchResult, returning Success
 * with its value or Failure with whatever it throws.
 */
package ru.jalbetor.catalog.interactors

import java.util.concurrent.CancellationException

import ru.jalbetor.catalog.server.Requester
import ru.jalbetor.catalog.utils.CoroutineResult
import ru.jalbetor.catalog.utils.SearchContainer

class GetSearchResultInteractorImpl : GetSearchResultInteractor {

    override suspend fun invoke(params: GetSearchResultInteractor.Params): CoroutineResult<SearchContainer> {
        return try {
            CoroutineResult.Success(Requester.getSearchResult(params.searchQuery))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            CoroutineResult.Failure(e)
        }
    }
}
