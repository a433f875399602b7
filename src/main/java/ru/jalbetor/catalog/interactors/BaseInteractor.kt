/*
 * Contracts for use-case objects called as suspend functions, with or without a Params object,
 * that return a CoroutineResult.
 */
package ru.jalbetor.catalog.interactors

import ru.jalbetor.catalog.utils.CoroutineResult

interface BaseInteractor {
    interface Interactor<T> : BaseInteractor {
        suspend operator fun invoke(): CoroutineResult<T>
    }

    interface ParameterizedInteractor<T : ParameterizedInteractor.Params,R> : BaseInteractor {
        suspend operator fun invoke(params: T): CoroutineResult<R>

        interface Params
    }

}
