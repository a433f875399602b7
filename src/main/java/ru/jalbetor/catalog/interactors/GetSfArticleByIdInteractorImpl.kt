/*
 * Fetches one article by passing sfArticleId to Requester.getSfArticleById. Its nullable result is
 * wrapped in Success as is, so a null article still counts as success.
 */
package ru.jalbetor.catalog.interactors

import java.util.concurrent.CancellationException

import ru.jalbetor.catalog.model.sfiles.SfArticle
import ru.jalbetor.catalog.server.Requester
import ru.jalbetor.catalog.utils.CoroutineResult

class GetSfArticleByIdInteractorImpl : GetSfArticleByIdInteractor {

    override suspend fun invoke(params: GetSfArticleByIdInteractor.Params): CoroutineResult<SfArticle?> {
        return try {
            CoroutineResult.Success(Requester.getSfArticleById(params.sfArticleId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            CoroutineResult.Failure(e)
        }
    }
}
