/*
 * Loads article categories with no input, wrapping the array from Requester.getSfArticleCategories
 * in Success, or any thrown error in Failure.
 */
package ru.jalbetor.catalog.interactors

import java.util.concurrent.CancellationException

import ru.jalbetor.catalog.model.sfiles.SfArticleCategory
import ru.jalbetor.catalog.server.Requester
import ru.jalbetor.catalog.utils.CoroutineResult

class GetSfArticleCategoriesInteractorImpl : GetSfArticleCategoriesInteractor {

    override suspend fun invoke(): CoroutineResult<Array<SfArticleCategory>> {
        return try {
            CoroutineResult.Success(Requester.getSfArticleCategories())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            CoroutineResult.Failure(e)
        }
    }
}
