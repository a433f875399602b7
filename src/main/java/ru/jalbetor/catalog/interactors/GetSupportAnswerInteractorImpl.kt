/*
 * Fetches the support answer with no input via Requester.getSupport, returning Success with it or
 * Failure with any non-cancellation throwable.
 */
package ru.jalbetor.catalog.interactors

import java.util.concurrent.CancellationException

import ru.jalbetor.catalog.model.support.SupportAnswer
import ru.jalbetor.catalog.server.Requester
import ru.jalbetor.catalog.utils.CoroutineResult

class GetSupportAnswerInteractorImpl : GetSupportAnswerInteractor {

    override suspend fun invoke(): CoroutineResult<SupportAnswer> {
        return try {
            CoroutineResult.Success(Requester.getSupport())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            CoroutineResult.Failure(e)
        }
    }
}
