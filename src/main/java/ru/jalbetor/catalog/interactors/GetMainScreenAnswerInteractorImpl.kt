/*
 * Calls the injected MainScreenApi for the main screen data and returns it as Success, or returns
 * any error other than cancellation as Failure.
 */
package ru.jalbetor.catalog.interactors

import java.util.concurrent.CancellationException

import ru.jalbetor.catalog.api.MainScreenApi
import ru.jalbetor.catalog.model.MainScreenAnswer
import ru.jalbetor.catalog.utils.CoroutineResult

class GetMainScreenAnswerInteractorImpl(private val mainScreenApi: MainScreenApi) : GetMainScreenAnswerInteractor {
    override suspend fun invoke(): CoroutineResult<MainScreenAnswer> {
        return try {
            CoroutineResult.Success(mainScreenApi.getMainScreenAnswer())
        }catch (exc:CancellationException) {
            throw exc
        }catch (exc:Throwable){
            CoroutineResult.Failure(exc)
        }
    }
}
