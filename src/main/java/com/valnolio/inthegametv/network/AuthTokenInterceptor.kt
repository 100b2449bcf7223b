/*
 * Adds a bearer Authorization header to each outgoing OkHttp request when a token is stored under
 * the current environment's name; otherwise the request passes through unchanged.
 */
package com.valnolio.inthegametv.network

import com.valnolio.inthegametv.ITGPreferences
import com.valnolio.inthegametv.di.LibraryModule
import okhttp3.Interceptor
import okhttp3.Response

class AuthTokenInterceptor(private val itgPreferences: ITGPreferences) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalToken = itgPreferences.getUserToken(LibraryModule.environment.envName)

        // A null or empty token yields the untouched request, so no bare "Bearer " header is ever
        // sent.
        val request = originalToken?.takeIf { it.isNotEmpty() }?.let {
            chain.request().newBuilder()
                .addHeader("Authorization", "Bearer $originalToken")
                .build()
        } ?: chain.request()

        //proceed with the request
        return chain.proceed(request)
    }
}
