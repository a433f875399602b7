/*
 * Screen state holding optional content, a loading flag and an optional error.
 */
package ru.jalbetor.catalog.utils

data class State<out T>(
    val content: T? = null,
    val loading: Boolean = false,
    val error: Throwable? = null
)
