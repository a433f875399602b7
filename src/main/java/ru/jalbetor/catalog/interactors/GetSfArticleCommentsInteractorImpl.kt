/*
 * Loads an article's comments through Requester.getSfArticleComments, always sending a concrete
 * starting id. The result array is wrapped in Success, and any non-cancellation throwable is
 * wrapped in Failure.
 */
package ru.jalbetor.catalog.interactors

import java.util.concurrent.CancellationException

import ru.jalbetor.catalog.model.sfiles.SfArticleComment
import ru.jalbetor.catalog.server.Requester
import ru.jalbetor.catalog.utils.CoroutineResult

class GetSfArticleCommentsInteractorImpl : GetSfArticleCommentsInteractor {

    override suspend fun invoke(params: GetSfArticleCommentsInteractor.Params): CoroutineResult<Array<SfArticleComment>> {
        return try {
            // A null fromId becomes -1L, while any given id passes through unchanged. For example,
            // Params(7) sends (7, -1) and Params(7, 42) sends (7, 42).
            CoroutineResult.Success(
                Requester.getSfArticleComments(
                    params.articleId,
                    params.fromId ?: UNSUPPORTED_PARAM_FROM_ID
                )
            )
        } catch (e: CancellationException) {
            // Rethrown ahead of the Throwable catch so that cancelling the calling coroutine is
            // not reported as a load failure.
            throw e
        } catch (e: Throwable) {
            CoroutineResult.Failure(e)
        }
    }

    companion object {
        // Passed when no starting comment id is given
        private const val UNSUPPORTED_PARAM_FROM_ID = -1L
    }
}
