package com.valnolio.inthegametv.flexi

import com.localebro.okhttpprofiler.OkHttpProfilerInterceptor
import com.valnolio.inthegametv.di.ITGPreferencesModule
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.network.AuthTokenInterceptor
import okhttp3.OkHttpClient

// Initializer for the resolver's lazily created client that sends the ITG token.
// The token interceptor is attached whether or not logging is enabled.
internal val authClient: () -> OkHttpClient = {
    when (LibraryModule.enableLogs) {
        // The profiler is added first, so it logs each request as the caller built it, before the
        // token interceptor changes it.
        true -> {
            OkHttpClient()
                .newBuilder()
                .addInterceptor(OkHttpProfilerInterceptor())
                .addInterceptor(AuthTokenInterceptor(itgPreferences = ITGPreferencesModule.ITGPreferences))
                .build()
        }
        // Without logs this client has only the token interceptor.
        false -> {
            OkHttpClient()
                .newBuilder()
                .addInterceptor(AuthTokenInterceptor(itgPreferences = ITGPreferencesModule.ITGPreferences))
                .build()
        }
    }
}
