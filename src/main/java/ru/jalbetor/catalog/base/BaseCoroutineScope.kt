/*
 * Runs one background task in a fixed order. onPreExecute runs on the main thread, doInBackground
 * runs on the IO dispatcher, and then onPostExecute gets the value or onException gets the error
 * back on the main thread. Each execute cancels the previous run's coroutine, while cancel stops
 * the shared job for good.
 */
package ru.jalbetor.catalog.base

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.jalbetor.catalog.utils.CoroutineResult

import kotlin.coroutines.CoroutineContext

abstract class BaseCoroutineScope<P, R> : CoroutineScope {

    /**
     * Shared by all runs; once cancelled, later execute calls launch coroutines that are cancelled
     * at once and never run their body.
     */
    private var job: Job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    abstract suspend fun doInBackground(vararg params: P): R

    open fun onPostExecute(result: R) {}

    open fun onPreExecute() {}

    open fun onException(e: Throwable) {}

    val isCanceled: Boolean
        get() = job.isCancelled

    fun cancel() {
        job.cancel()
    }

    fun execute(vararg params: P) {
        // Cancels the earlier run, so if execute is called twice quickly only the second run
        // reaches onPostExecute or onException.
        this.coroutineContext.cancelChildren()
        launch {
            onPreExecute()
            // Cancellation is propagated instead of being reported as a failure
            val result: CoroutineResult<R> = try {
                CoroutineResult.Success(withContext(Dispatchers.IO) {
                    doInBackground(*params)
                })
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                CoroutineResult.Failure(e)
            }
            // A completed run calls one of the two callbacks; a cancelled run reaches neither.
            if (result is CoroutineResult.Success) {
                onPostExecute(result.value)
            }
            result.exceptionOrNull()?.let { error ->
                onException(error)
            }
        }
    }

}
