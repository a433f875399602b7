/*
 * Factories for State that set one field and leave the others at their defaults.
 */
@file:JvmName("StateKt")

package ru.jalbetor.catalog.utils

fun <T> stateContent(content: T) = State(content = content)
fun <T> stateLoading() = State<T>(loading = true)
fun <T> stateError(error: Throwable) = State<T>(error = error)
