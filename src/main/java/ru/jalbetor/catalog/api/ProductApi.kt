/*
 * Retrofit service that loads one product; getProducts(42) issues GET products?id=42 relative to
 * the configured base URL.
 */
package ru.jalbetor.catalog.api

import retrofit2.http.GET
import retrofit2.http.Query

import ru.jalbetor.catalog.api.model.ResponseProduct

interface ProductApi {

    @GET("products")
    suspend fun getProducts(@Query("id") productId: Long): ResponseProduct



}
