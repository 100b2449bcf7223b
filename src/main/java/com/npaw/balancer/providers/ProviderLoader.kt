/*
 * Serves a balanced request by trying the providers in the order the active switcher sorts them
 * for this call. The first successful response is returned, after the provider is recorded for
 * video segments, its downloaded bytes are counted, and the last used CDN is registered. A
 * provider that answers with a failure status, or throws IOException, is banned and the next one
 * is tried. When none succeeds, the original request goes out unchanged.
 */
package com.npaw.balancer.providers

import android.content.Context
import com.npaw.balancer.Balancer
import com.npaw.balancer.BalancerOptions
import com.npaw.balancer.models.api.Settings
import com.npaw.balancer.stats.StatsCollector
import com.npaw.balancer.utils.extensions.Log.balancer
import com.npaw.balancer.utils.extensions.isVideo
import com.npaw.shared.core.NpawCore
import com.npaw.shared.extensions.Log
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Routes each balanced request: it tries the providers in the order the [ActiveSwitcher] gives,
 * banning one that fails, and falls back to the original request when all fail.
 */
class ProviderLoader(
    private val accountCode: String,
    private val options: BalancerOptions,
    private val context: Context,
    private val providerFactories: List<ProviderFactory>,
    private val statsCollector: StatsCollector,
    private val coreAnalytics: NpawCore,
    private val okHttpClientProvider: Balancer.OkHttpClientProvider,
    private val defaultDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
) {
    /**
     * Besides sorting providers, it holds the provider that served the last video segment, which
     * intercept sets and destroy clears.
     */
    private val activeSwitcher = ActiveSwitcher(providerFactories, options)

    @Volatile
    private var settings: Settings? = null

    /**
     * Keeps the latest decision. The field is volatile so that a write from one thread is seen by
     * others.
     */
    fun onManifestAPISettings(settings: Settings) {
        this.settings = settings
    }

    /**
     * Only IOException is caught per provider. Any other exception from a provider leaves this
     * method at once, and later providers are not tried.
     */
    fun intercept(chain: Interceptor.Chain, settings: Settings): Response {
        val isVideo = chain.request().url.isVideo()
        for (provider in activeSwitcher.sortedValidProviders(settings, chain.call())) {
            try {
                val response = provider.execute(chain)
                if (response.isSuccessful) {
                    if (isVideo) activeSwitcher.providerUsedForLastVideoSegment = provider
                    // contentLength is -1 when unknown. The takeIf check skips unknown and empty
                    // bodies, so only positive counts reach the stats.
                    response.body?.contentLength()?.takeIf { it > 0 }?.let { statsCollector.onCdnBytesDownloaded(it) }
                    coreAnalytics.registerCommonVariable(Balancer.PRODUCT_KEY, Balancer.LAST_USED_CDN, provider.name)
                    return response
                }
                // The failed response is closed before the next try, releasing its body and
                // connection.
                response.close()
                Log.balancer.warn("Provider ${provider.name} answered ${response.code}, trying the next one")
            } catch (e: IOException) {
                Log.balancer.warn("Provider ${provider.name} failed: ${e.message}, trying the next one")
            }
            // This line is reached only after a failure status or an IOException, because success
            // returns above. A banned provider's isValid is false from then on.
            provider.banned = true
        }
        Log.balancer.warn("No provider could serve ${chain.request().url}, requesting it directly")
        // The fallback uses the request exactly as it arrived. Any failure here goes to the
        // caller.
        return chain.proceed(chain.request())
    }

    /**
     * Clears the stored decision and the last video provider. Bans set on providers are not reset
     * here.
     */
    fun destroy() {
        settings = null
        activeSwitcher.providerUsedForLastVideoSegment = null
    }
}
