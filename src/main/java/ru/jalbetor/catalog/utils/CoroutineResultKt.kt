@file:JvmName("CoroutineResultKt")

package ru.jalbetor.catalog.utils

import java.util.concurrent.CancellationException

/**
 * Apply action to value if CoroutineResult.Success
 *
 */
inline fun <reified T, R> CoroutineResult<T>.map(map: (T) -> R): CoroutineResult<R> =
    when (this) {
        is CoroutineResult.Success -> {
            CoroutineResult.Success(map(this.value))
        }
        is CoroutineResult.Failure -> {
            // Rewrapped because a Failure<T> is not a CoroutineResult<R>; the same Throwable is
            // kept.
            CoroutineResult.Failure(this.value)
        }
    }

/**
 * Apply action to value if CoroutineResult.Success, map the exception to a success otherwise
 *
 */
inline fun <reified T, R> CoroutineResult<T>.map(mapSuccess: (T) -> R, mapFailureToSuccess: (Throwable) -> R): CoroutineResult<R> =
    when (this) {
        is CoroutineResult.Success -> {
            CoroutineResult.Success(mapSuccess(this.value))
        }
        is CoroutineResult.Failure -> {
            // Both branches give Success, so this overload never returns a Failure.
            CoroutineResult.Success(mapFailureToSuccess(this.value))
        }
    }

/**
 * Apply action to value if CoroutineResult.Success, an exception thrown by the action becomes CoroutineResult.Failure
 *
 */
inline fun <reified T, R> CoroutineResult<T>.mapCatching(map: (T) -> R): CoroutineResult<R> =
    when (this) {
        is CoroutineResult.Success -> {
            // Anything thrown by map becomes a Failure, except CancellationException, which still
            // propagates.
            val result = runSuspendCatching {
                map(this.value)
            }
            // Rewraps so the inner result is returned as the outer type.
            when (result) {
                is CoroutineResult.Failure -> CoroutineResult.Failure(result.value)
                is CoroutineResult.Success -> CoroutineResult.Success(result.value)
            }
        }
        is CoroutineResult.Failure -> {
            CoroutineResult.Failure(this.value)
        }
    }

/**
 * If CoroutineResult.Failure, maps its [CoroutineResult.Failure.value] [Throwable] value with [map]
 *
 * @return CoroutineResult with the mapped exception, the same value otherwise
 */
fun <T, R : Throwable> CoroutineResult<T>.mapFailure(map: (Throwable) -> R): CoroutineResult<T> =
    when (this) {
        is CoroutineResult.Success -> CoroutineResult.Success(this.value)
        is CoroutineResult.Failure -> CoroutineResult.Failure(map(this.value))
    }

/**
 * If CoroutineResult.Success, it returns its [CoroutineResult.Success.value] [T] value
 *
 * @throws  [CoroutineResult.Failure.value] if CoroutineResult.Failure
 *
 * @return CoroutineResult.Success.value value
 */
fun <T> CoroutineResult<T>.getOrThrow(): T =
    when (this) {
        is CoroutineResult.Success -> this.value
        is CoroutineResult.Failure -> throw this.value
    }

/**
 * Coalesces onFailure and onSuccess into one function
 *
 * @return onSuccess/onFailure result
 */
inline fun <T, R> CoroutineResult<T>.fold(
    onSuccess: (value: T) -> R,
    onFailure: (exception: Throwable) -> R
): R =
    when (this) {
        is CoroutineResult.Success -> onSuccess(this.value)
        is CoroutineResult.Failure -> onFailure(this.value)
    }

/**
 * If CoroutineResult.Success, it returns its [CoroutineResult.Success.value] [T] value
 *
 * @return CoroutineResult.Success.value value, null otherwise
 */
fun <R, T : R> CoroutineResult<T>.getOrNull(): R? =
    when (this) {
        is CoroutineResult.Success -> this.value
        is CoroutineResult.Failure -> null
    }


/**
 * If CoroutineResult.Success, it returns its [CoroutineResult.Success.value] [T] value
 *
 * @return CoroutineResult.Success.value value, default value otherwise
 */
inline fun <R, T : R> CoroutineResult<T>.getOrDefault(defaultValue: R): R =
    when (this) {
        is CoroutineResult.Success -> this.value
        is CoroutineResult.Failure -> defaultValue
    }

/**
 * If CoroutineResult.Success, it returns its [CoroutineResult.Success.value] [T] value
 *
 * @return CoroutineResult.Success.value value, result of onFailure otherwise
 */
inline fun <R, T : R> CoroutineResult<T>.getOrElse(onFailure: (exception: Throwable) -> R): R =
    when (this) {
        is CoroutineResult.Success -> this.value
        is CoroutineResult.Failure -> onFailure(this.value)
    }

/**
 * If CoroutineResult.Failure, handles exception and returns the same CoroutineResult
 *
 * @return The same CoroutineResult
 */
fun <T> CoroutineResult<T>.onFailure(action: (exception: Throwable) -> Unit): CoroutineResult<T> {
    // The action runs only for a Failure; a Success passes through untouched.
    exceptionOrNull()?.run { action(this) }
    return this
}


/**
 * If CoroutineResult.Success, handles value and returns the same CoroutineResult
 *
 * @return The same CoroutineResult
 */
fun <T> CoroutineResult<T>.onSuccess(action: (value: T) -> Unit): CoroutineResult<T> {
    // The same instance is returned, so calls can be chained with onFailure.
    if (this is CoroutineResult.Success<T>) action(this.value)
    return this
}

/**
 * Runs block and wraps its result (CoroutineResult.Success | CoroutineResult.Failure),
 * CancellationException is rethrown
 *
 * @return CoroutineResult<R>
 */
inline fun <T, R> T.runSuspendCatching(block: T.() -> R): CoroutineResult<R> {
    // block is inlined, so suspend calls inside it are allowed when the caller is a suspend
    // function.
    return try {
        CoroutineResult.Success(block())
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation is not swallowed into a Failure and the coroutine
        // actually stops.
        throw e
    } catch (e: Throwable) {
        // Every other Throwable, including Errors, is captured rather than thrown.
        CoroutineResult.Failure(e)
    }
}
