package com.npaw

import android.app.Activity
import android.app.Application
import com.npaw.analytics.product.ProductAnalytics
import com.npaw.analytics.session.Session
import com.npaw.analytics.video.VideoAdapter
import com.npaw.analytics.video.VideoAdapterLifecycleListener
import com.npaw.analytics.video.VideoOptions
import com.npaw.analytics.video.ViewIdProvider
import com.npaw.analytics.video.ads.AdAdapter
import com.npaw.analytics.video.player.PlayerAdapter
import com.npaw.balancer.Balancer
import com.npaw.balancer.BalancerOptions
import com.npaw.core.CoreAnalytics
import com.npaw.core.consumers.nqs.fastdata.FastDataService
import com.npaw.core.options.AnalyticsOptions
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.OkHttpClient

/**
 * The start of the library: a host makes one for its account, then uses its app [session], the
 * [productAnalytics], a [VideoAdapter] per player from [videoBuilder] and the [balancer]'s client.
 */
class NpawPlugin @JvmOverloads constructor(
    val application: Application,
    val accountCode: String,
    val analyticsOptions: AnalyticsOptions = AnalyticsOptions(),
    val balancerOptions: BalancerOptions = BalancerOptions(),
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

    private val viewIdProvider = ViewIdProvider()
    private val videoAdapterLifecycleListeners: MutableList<VideoAdapterLifecycleListener> =
        Collections.synchronizedList(mutableListOf())
    private val videoAdapters = CopyOnWriteArrayList<VideoAdapter>()

    val productAnalytics: ProductAnalytics by lazy {
        ProductAnalytics(
            session,
            analyticsOptions,
            core.coreParams,
            accountCode,
            { videoAdapterLifecycleListeners.add(it) },
            { videoAdapterLifecycleListeners.remove(it) }
        )
    }

    private val balancerLazy = lazy {
        Balancer(accountCode, balancerOptions, application, httpClient, userAgent, core, eventConsumer, HttpMethod.GET)
    }

    /** The CDN balancer: its [Balancer.client] routes a player's requests. */
    val balancer: Balancer by balancerLazy

    /** Makes the adapter of a video played by [playerAdapter]'s player. */
    @JvmOverloads
    fun videoBuilder(
        playerAdapter: PlayerAdapter<*>,
        options: VideoOptions = VideoOptions(),
        adAdapter: AdAdapter<*> = AdAdapter<Any?>(null),
        identifier: String = "default",
        activity: Activity? = core.currentActivity,
    ): VideoAdapter = VideoAdapter(
        this,
        eventConsumer,
        HttpMethod.GET,
        options,
        identifier,
        playerAdapter,
        adAdapter,
        httpClient,
        viewIdProvider,
        activity,
        videoAdapterLifecycleListeners,
        session
    ).also { videoAdapters.add(it) }

    /** Forgets the video adapters already destroyed. */
    fun clearDestroyedVideos() {
        videoAdapters.removeAll { it.isDestroyed() }
    }

    /** Stops the videos, the app session and everything the plugin started. */
    fun destroy() {
        videoAdapters.forEach { it.destroy() }
        session.destroy()
        if (balancerLazy.isInitialized()) balancer.destroy()
        core.destroy()
    }
}
