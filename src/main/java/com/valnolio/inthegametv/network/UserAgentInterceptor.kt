package com.valnolio.inthegametv.network

import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the device's user agent ("http.agent", or the model and Android version when it is unset)
 * with each request.
 */
class UserAgentInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val userAgent = System.getProperty("http.agent")?.takeIf { it.isNotEmpty() }
            ?: "Android ${Build.VERSION.RELEASE}; ${Build.MODEL}"
        return chain.proceed(
            chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .build()
        )
    }
}
