/*
 * Keeps one CdnProvider per CDN name and replaces it only when that CDN's info changes, so a
 * provider's averages carry across decisions. Each call routed through a provider is recorded in
 * callProviders. When that call's body ends, its byte count and timing are credited to that
 * provider once.
 */
package com.npaw.balancer.providers

import com.npaw.balancer.BalancerOptions
import com.npaw.balancer.models.api.CdnProviderInfo
import com.npaw.balancer.models.api.Settings
import com.npaw.shared.core.NpawCore
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * Makes a provider for each CDN of the decision, kept by name so its measures outlive decisions.
 */
class CdnProviderFactory(
    private val accountCode: String,
    private val cdnOptions: BalancerOptions,
    private val coreAnalytics: NpawCore,
    private val balancerApiOkHttpClient: OkHttpClient,
    private val npawEndpoint: String,
) : ProviderFactory {

    /** Sends the request to its CDN's host, keeping the path and query. */
    class CdnProvider(val info: CdnProviderInfo, private val factory: CdnProviderFactory) : Provider(info.name) {
        override fun execute(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // With a blank host, the URL stays as it is. Otherwise only the host is swapped: the
            // scheme, path and query are kept, so a path and query on the original host go to
            // info.host unchanged.
            val url = if (info.host.isBlank()) request.url else request.url.newBuilder().host(info.host).build()
            // Binds the call to this provider so that onResponseBodyEnd can credit it. A later
            // provider tried on the same call overwrites this entry.
            factory.callProviders[chain.call()] = this
            return try {
                chain.proceed(request.newBuilder().url(url).build())
            } catch (e: Exception) {
                // The two-argument remove deletes the entry only while it still maps to this
                // provider, so a binding made by another provider is kept.
                factory.callProviders.remove(chain.call(), this)
                throw e
            }
        }
    }

    private val providers = ConcurrentHashMap<String, CdnProvider>()
    internal val callProviders = ConcurrentHashMap<Call, Provider>()

    /**
     * If the name is new, or its info differs (for example a new host), a fresh provider with
     * empty averages replaces the old one. Equal info keeps the old provider. The !! never fails,
     * because the lambda returns a provider in both branches.
     */
    override fun getAndBindProviders(settings: Settings, call: Call): List<Provider> =
        settings.providersCdnList.map { info ->
            providers.compute(info.name) { _, old -> if (old != null && old.info == info) old else CdnProvider(info, this) }!!
        }

    /**
     * remove both finds the provider and unbinds the call, so each call is credited at most once.
     * Calls that were never bound are ignored.
     */
    override fun onResponseBodyEnd(call: Call, byteCount: Long, elapsedMilliseconds: Long, latencyMilliseconds: Long?) {
        callProviders.remove(call)?.onDownloaded(byteCount, elapsedMilliseconds, latencyMilliseconds)
    }

    /**
     * Drops every cached provider and call binding. Providers made after this start with no
     * measures.
     */
    override fun destroy() {
        providers.clear()
        callProviders.clear()
    }
}
