/*
 * Fetches a category's articles through Requester and wraps the outcome, so callers branch on
 * Success or Failure instead of catching.
 */
package ru.jalbetor.catalog.interactors

import java.util.concurrent.CancellationException

import ru.jalbetor.catalog.model.support.Article
import ru.jalbetor.catalog.server.Requester
import ru.jalbetor.catalog.utils.CoroutineResult

class GetArticleByCategoryIdInteractorImpl : GetArticleByCategoryIdInteractor {
    override suspend fun invoke(params: GetArticleByCategoryIdInteractor.Params): CoroutineResult<Array<Article>> {
        return try {
            val result: Array<Article> = Requester.getCategoryArticles(params.categoryId)
            CoroutineResult.Success(result)
        }catch (exc:CancellationException) {
            throw exc
        }catch (exc:Throwable){
            CoroutineResult.Failure(exc)
        }
    }
}
