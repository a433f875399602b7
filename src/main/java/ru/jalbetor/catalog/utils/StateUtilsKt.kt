/*
 * Extensions that publish loading, content or error State to MutableLiveData. The post variants
 * use postValue, which can be called from any thread and is delivered later on the main thread.
 * The set variants assign value directly and must run on the main thread.
 */
@file:JvmName("StateUtilsKt")

package ru.jalbetor.catalog.utils

import androidx.lifecycle.MutableLiveData

fun <T> MutableLiveData<State<T>>.postLoading() =
    postValue(stateLoading())

fun <T> MutableLiveData<State<T>>.postContent(content: T) =
    postValue(stateContent(content))

fun <T> MutableLiveData<State<T>>.postError(error: Throwable) =
    postValue(stateError(error))

fun <T> MutableLiveData<State<T>>.setLoading() {
    value = stateLoading()
}

fun <T> MutableLiveData<State<T>>.setContent(content: T) {
    value = stateContent(content)
}

fun <T> MutableLiveData<State<T>>.setError(error: Throwable) {
    value = stateError(error)
}
