/*
 * Sealed outcome of work, holding either a value (Success) or a Throwable (Failure), with helpers
 * to tell which without casting.
 */
package ru.jalbetor.catalog.utils

sealed class CoroutineResult<out T> {

    data class Failure<out T>(val value: Throwable) : CoroutineResult<T>()

    data class Success<out T>(val value: T) : CoroutineResult<T>()

    fun exceptionOrNull(): Throwable? =
        when (this) {
            is Failure -> value
            is Success -> null
        }

    fun isSuccessful() = this is Success<T>
}
