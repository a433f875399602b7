package ru.jalbetor.catalog.interactors

import java.util.concurrent.CancellationException

import ru.jalbetor.catalog.model.News
import ru.jalbetor.catalog.server.Requester
import ru.jalbetor.catalog.utils.CoroutineResult

class GetOffersInteractorImpl : GetOffersInteractor {
    override suspend fun invoke(): CoroutineResult<Array<News>> {
        return try {
            val result = Requester.getOffers()
            CoroutineResult.Success(result) as CoroutineResult<Array<News>>
        }catch (exc:CancellationException) {
            throw exc
        }catch (exc:Throwable){
            CoroutineResult.Failure(exc)
        }
    }
}
