package com.npaw

import android.app.Application
import com.npaw.analytics.session.Session
import com.npaw.core.CoreAnalytics
import com.npaw.core.consumers.nqs.fastdata.FastDataService
import com.npaw.core.options.AnalyticsOptions
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import okhttp3.OkHttpClient

/**
 * The start of the library: a host makes one for its account, then uses its app [session] and
 * the products built on its [core].
 */
class NpawPlugin @JvmOverloads constructor(
    val application: Application,
    val accountCode: String,
    val analyticsOptions: AnalyticsOptions = AnalyticsOptions(),
) {
    companion object {
        /** The client of every request of the library; a host may set its own before making a plugin. */
        @JvmStatic
        var httpClient: OkHttpClient = OkHttpClient()

        private val userAgent: String
            get() = System.getProperty("http.agent") ?: "Android"
    }

    /** Where the products send: the offline store when [AnalyticsOptions.isOffline], else NQS. */
    private val eventConsumer: EventConsumer
        get() = if (analyticsOptions.isOffline) EventConsumer.OFFLINE else EventConsumer.NQS

    val core: CoreAnalytics = CoreAnalytics(
        accountCode,
        userAgent,
        httpClient,
        analyticsOptions,
        application,
        FastDataService(accountCode, httpClient, userAgent)
    )

    /** The app session. */
    val session: Session by lazy { Session(core, analyticsOptions, application, eventConsumer, HttpMethod.GET) }

    /** Stops the app session and everything the plugin started. */
    fun destroy() {
        session.destroy()
        core.destroy()
    }
}
