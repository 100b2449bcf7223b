/*
 * Builds a Retrofit client that PUTs batches of analytics events as JSON. create assembles an
 * OkHttp client from a user-agent interceptor, an optional auth interceptor, an optional call
 * timeout and optional profiling. It then pairs that client with a Gson converter whose null
 * handling is configurable.
 */
package com.valnolio.inthegametv.network

import com.google.gson.GsonBuilder
import com.localebro.okhttpprofiler.OkHttpProfilerInterceptor
import com.valnolio.inthegametv.ITGPreferences
import com.valnolio.inthegametv.data.AnalyticsEvent
import com.valnolio.inthegametv.data.AnalyticsResponse
import com.valnolio.inthegametv.di.LibraryModule
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.PUT

interface ITGAnalyticsService {

    @PUT("analytics")
    fun analytics(@Body request: List<AnalyticsEvent>): Call<AnalyticsResponse>

    companion object {
        fun create(
            baseURL: String,
            itgPreferences: ITGPreferences? = null,
            timeout: Long? = null,
            serializeNulls: Boolean = false,
            enableLogging: Boolean = LibraryModule.enableLogs
        ): ITGAnalyticsService {

            var client = OkHttpClient().newBuilder()
                .addInterceptor(UserAgentInterceptor())

            // Without preferences no Authorization header is added, so requests go out
            // unauthenticated.
            itgPreferences?.let {
                client = client.addInterceptor(AuthTokenInterceptor(it))
            }

            // The value is in milliseconds and bounds the whole call; when null, the builder's
            // default is left as is.
            if (timeout != null) {
                client = client.callTimeout(timeout, TimeUnit.MILLISECONDS)
            }

            if(enableLogging) {
                client = client.addInterceptor(OkHttpProfilerInterceptor())
            }

            val gsonBuilder = GsonBuilder()
            // With serializeNulls, null fields are written as JSON nulls instead of being omitted.
            if (serializeNulls) {
                gsonBuilder.serializeNulls()
            }
            var baseUrl = baseURL
            if (!baseURL.endsWith("/")) {
                baseUrl += "/"
            }

            val retrofit = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .baseUrl(baseUrl)
                .client(client.build())
                .build()
            return retrofit.create(ITGAnalyticsService::class.java)
        }
    }
}
