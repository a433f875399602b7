package ru.jalbetor.catalog.utils

import kotlinx.coroutines.runBlocking

import ru.jalbetor.catalog.interactors.BaseInteractor

import kotlin.coroutines.Continuation

/**
 * Runs interactors from Java doInBackground(Continuation): blocks the calling (IO) thread until the
 * interactor is done. "OrNull" gives null for a failure, "OrThrow" throws its exception. The
 * continuation is the caller's; it only marks that the call is made from a coroutine.
 */
object JavaCoroutineUtils {

    @JvmStatic
    fun <T> getFromInteractorOrNull(
        interactor: BaseInteractor.Interactor<T>,
        continuation: Continuation<*>
    ): T? = callBlocking { interactor() }.getOrNull()

    @JvmStatic
    fun <P : BaseInteractor.ParameterizedInteractor.Params, T> getFromInteractorOrNull(
        interactor: BaseInteractor.ParameterizedInteractor<P, T>,
        params: P,
        continuation: Continuation<*>
    ): T? = callBlocking { interactor(params) }.getOrNull()

    @JvmStatic
    @Throws(Exception::class)
    fun <T> getFromInteractorOrThrow(
        interactor: BaseInteractor.Interactor<T>,
        continuation: Continuation<*>
    ): T = callBlocking { interactor() }.getOrThrow()

    @JvmStatic
    @Throws(Exception::class)
    fun <P : BaseInteractor.ParameterizedInteractor.Params, T> getFromInteractorOrThrow(
        interactor: BaseInteractor.ParameterizedInteractor<P, T>,
        params: P,
        continuation: Continuation<*>
    ): T = callBlocking { interactor(params) }.getOrThrow()

    /**
     * The call is not made a child of the caller's Job: a failure here must reach the caller as a
     * result or an exception, not cancel its load.
     */
    private fun <T> callBlocking(block: suspend () -> CoroutineResult<T>): CoroutineResult<T> =
        runBlocking { block() }
}
