package com.syritia.adplayer.analytics

import android.content.Context
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.utils.CoroutineContextProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Receives the SDK's events and hands each to its providers.
 */
internal interface AnalyticsProvider {
    fun init(context: Context) {}

    fun onAnalyticsEvent(event: AnalyticsEvent)

    /** The app went to the background: a provider sends what it holds. */
    suspend fun onSessionEnded()
}

internal interface Analytics : DiProvidable {
    fun init(context: Context)

    /** Hands the event to the providers in the background, in order of arrival. */
    fun onAnalyticsEvent(event: AnalyticsEvent)

    /** Hands the event to the providers before returning. */
    fun onAnalyticsEventSync(event: AnalyticsEvent)

    companion object {
        fun init(providers: List<AnalyticsProvider>) {
            lock.lock {
                val coroutineContextProvider = di.get(CoroutineContextProvider::class)
                di.registerSingleton(Analytics::class, null) { AnalyticsImpl(providers, coroutineContextProvider) }
            }
        }
    }
}

private class AnalyticsImpl(
    private val providers: List<AnalyticsProvider>,
    coroutineContextProvider: CoroutineContextProvider,
) : Analytics {
    private val coroutineScope = CoroutineScope(coroutineContextProvider.newSingleThreadCoroutineContext())

    override fun init(context: Context) {
        providers.forEach { it.init(context) }
    }

    override fun onAnalyticsEvent(event: AnalyticsEvent) {
        coroutineScope.launch { dispatch(event) }
    }

    override fun onAnalyticsEventSync(event: AnalyticsEvent) {
        runBlocking { dispatch(event) }
    }

    private suspend fun dispatch(event: AnalyticsEvent) {
        providers.forEach {
            try {
                it.onAnalyticsEvent(event)
                if (event is AnalyticsEvent.SdkAppPaused) it.onSessionEnded()
            } catch (t: Throwable) {
                loge("Analytics", "${it::class.simpleName} failed on $event", t)
            }
        }
    }
}
