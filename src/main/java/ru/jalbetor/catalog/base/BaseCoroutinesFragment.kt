/*
 * Fragment base that loads one result in the background with lifecycle-bound coroutines.
 * executeLoad calls onPreload on the main thread, runs doInBackground on the IO dispatcher, then
 * calls onResult or onFailure and finally onFinishLoad on the main thread. The scope lives until
 * onDestroy, which cancels it so no callback reaches a destroyed fragment.
 */
package ru.jalbetor.catalog.base

import androidx.fragment.app.Fragment

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.jalbetor.catalog.utils.CoroutineResult

open class BaseCoroutinesFragment<R> : Fragment() {

    /**
     * A SupervisorJob keeps one failed child from cancelling the whole scope, so executeLoad can
     * run again after an error.
     */
    private val job: CompletableJob = SupervisorJob()
    protected val coroutineScope: CoroutineScope = CoroutineScope(job + Dispatchers.Main)

    override fun onDestroy() {
        super.onDestroy()
        // After this, newly launched coroutines are cancelled at once, so executeLoad does nothing
        // in a destroyed fragment.
        coroutineScope.cancel()
    }

    protected open fun onPreload() {}

    protected open fun onResult(result: R?) {}

    protected open fun onFailure(e: Throwable) {}

    protected open fun onFinishLoad() {}

    @Suppress("UNCHECKED_CAST")
    @Throws(Exception::class)
    open suspend fun doInBackground(): R = null as R

    fun executeLoad() {
        // A newer load replaces an older one: the older one is cancelled and its callbacks,
        // including onFinishLoad, never run.
        coroutineScope.coroutineContext.cancelChildren()
        coroutineScope.launch {
            onPreload()
            // Cancellation is propagated instead of being reported as a failure
            val result: CoroutineResult<R> = try {
                CoroutineResult.Success(withContext(Dispatchers.IO) {
                    doInBackground()
                })
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                CoroutineResult.Failure(e)
            }
            if (result is CoroutineResult.Success) {
                onResult(result.value)
            }
            result.exceptionOrNull()?.let {
                onFailure(it)
            }
            // Runs after both success and failure, so it suits hiding progress UI; a cancelled
            // load skips it.
            onFinishLoad()
        }
    }

}
