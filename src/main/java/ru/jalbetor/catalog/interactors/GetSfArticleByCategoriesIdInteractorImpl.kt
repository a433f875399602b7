/*
 * Loads the articles of one category: the categoryId from
 * GetSfArticleByCategoryIdInteractor.Params goes to Requester.getSfArticleCategoryById, and the
 * array it returns is wrapped in Success, while any other throwable becomes Failure.
 */
package ru.jalbetor.catalog.interactors

import java.util.concurrent.CancellationException

import ru.jalbetor.catalog.model.sfiles.SfArticle
import ru.jalbetor.catalog.server.Requester
import ru.jalbetor.catalog.utils.CoroutineResult

class GetSfArticleByCategoriesIdInteractorImpl : GetSfArticleByCategoryIdInteractor {

    override suspend fun invoke(params: GetSfArticleByCategoryIdInteractor.Params): CoroutineResult<Array<SfArticle>> {
        return try {
            CoroutineResult.Success(Requester.getSfArticleCategoryById(params.categoryId))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            CoroutineResult.Failure(e)
        }
    }
}
