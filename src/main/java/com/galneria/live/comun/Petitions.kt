package com.galneria.live.comun

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit

internal const val BASE_URL = "https://dominio"

/**
 * The "galneria.base_url" setting (a system property) points the app at another server, such as the
 * stand-in on this machine; without it BASE_URL is used.
 */
internal val baseUrl: String get() = System.getProperty("galneria.base_url") ?: BASE_URL


private var start = OkHttpClient()

/**
 * Both the connect and the read wait are capped at 10 seconds, so a slower server surfaces as a
 * timeout failure.
 */
private val client = start.newBuilder()
    .readTimeout(10, TimeUnit.SECONDS)
    .connectTimeout(10, TimeUnit.SECONDS)
    .build()


internal val retrofit = Retrofit.Builder()
    .client(client)
    .addCallAdapterFactory(CoroutineCallAdapterFactory())
    .addConverterFactory(ScalarsConverterFactory.create())
    .baseUrl(baseUrl).build()
