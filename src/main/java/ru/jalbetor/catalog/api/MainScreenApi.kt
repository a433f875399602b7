/*
 * Retrofit service whose single suspend call fetches the main screen data as a MainScreenAnswer.
 */
package ru.jalbetor.catalog.api

import retrofit2.http.GET

import ru.jalbetor.catalog.model.MainScreenAnswer

interface MainScreenApi {

    @GET("mainscreen")
    suspend fun getMainScreenAnswer() : MainScreenAnswer

}
