/*
 * Wires networking into Koin. It builds one OkHttp client with timeouts and a header interceptor,
 * then one Retrofit on that client, and from that Retrofit it creates both API interfaces.
 */
package ru.jalbetor.catalog.di

import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.jalbetor.catalog.api.MainScreenApi
import ru.jalbetor.catalog.api.ProductApi
import ru.jalbetor.catalog.utils.HeadersInterceptor
import ru.jalbetor.catalog.utils.Settings
import java.util.concurrent.TimeUnit

/**
 * A key for looking up the host in Settings, not a URL itself.
 */
const val BASE_URL = "key_base_host"
const val API_V1 = "/api/v1/"
const val READ_TIMEOUT = 20L
const val CONNECTION_TIMEOUT = 10L

val networkModule = module {
    single(named("CLIENT")) {
        OkHttpClient.Builder()
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
            .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(HeadersInterceptor(androidContext()))
            .build()
    }

    // The host is read once, when Retrofit is first resolved, and the fallback host is used if
    // none is stored; API_V1 supplies the trailing slash Retrofit requires.
    single { provideRetrofit(getUrlApi(API_V1), get(named("CLIENT"))) }

    // Both APIs take the unnamed Retrofit by type and so share the client above; consumers must
    // request them with these qualifiers.
    single(named("ProductApi")) { provideProductApi(get()) }
    single(named("MainScreenApi")) { provideMainScreenApi(get()) }
}

private fun provideRetrofit(url: String, client: OkHttpClient): Retrofit {
    return Retrofit
        .Builder()
        .baseUrl(url)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
}

private fun provideProductApi(retrofit: Retrofit) = retrofit.create(ProductApi::class.java)

private fun provideMainScreenApi(retrofit: Retrofit) = retrofit.create(MainScreenApi::class.java)

// Base host comes from settings, falling back to the default host
private fun getUrlApi(version: String) =
    Settings.inst.getStrValue(BASE_URL, "http://api.example") + version
