/*
 * Gets the news array from Requester and wraps it, so network errors come back as Failure values.
 */
package ru.jalbetor.catalog.interactors

import java.util.concurrent.CancellationException

import ru.jalbetor.catalog.model.News
import ru.jalbetor.catalog.server.Requester
import ru.jalbetor.catalog.utils.CoroutineResult

class GetNewsInteractorImpl : GetNewsInteractor{
    override suspend fun invoke(): CoroutineResult<Array<News>> {
        return try {
            CoroutineResult.Success(Requester.getNews())
        }catch (exc:CancellationException) {
            throw exc
        }catch (exc:Throwable){
            CoroutineResult.Failure(exc)
        }
    }
}
