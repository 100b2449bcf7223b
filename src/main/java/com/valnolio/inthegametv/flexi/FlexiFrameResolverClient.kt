/*
 * Builds the plain HTTP client that frame downloads use. The profiler interceptor is added only
 * when library logging is on, and no token interceptor is attached in either case.
 */
package com.valnolio.inthegametv.flexi

import com.localebro.okhttpprofiler.OkHttpProfilerInterceptor
import com.valnolio.inthegametv.di.LibraryModule
import okhttp3.OkHttpClient

// Initializer for the resolver's lazily created plain client.
internal val client: () -> OkHttpClient = {
    when(LibraryModule.enableLogs) {
        true -> {
            OkHttpClient()
                .newBuilder()
                .addInterceptor(OkHttpProfilerInterceptor())
                .build()
        }
        false -> {
            OkHttpClient()
                .newBuilder()
                .build()
        }
    }
}
