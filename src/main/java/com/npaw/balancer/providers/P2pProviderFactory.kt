package com.npaw.balancer.providers

import android.content.Context
import com.npaw.balancer.BalancerOptions
import com.npaw.balancer.models.api.Settings
import com.npaw.balancer.stats.StatsCollector
import com.npaw.shared.core.NpawCore
import okhttp3.Call

/**
 * The P2P providers. P2P delivery comes with the P2P addon, which the balancer looks for before
 * making this factory; without the addon's engine bound, it offers no provider.
 */
class P2pProviderFactory(
    private val accountCode: String,
    private val options: BalancerOptions,
    private val context: Context,
    private val statsCollector: StatsCollector,
    private val coreAnalytics: NpawCore,
) : ProviderFactory {
    private val providers = mutableListOf<P2pProvider>()

    override fun getAndBindProviders(settings: Settings, call: Call): List<Provider> =
        if (options.forceP2pEnabled ?: (settings.p2p?.enabled == true)) synchronized(providers) { providers.toList() } else emptyList()

    override fun destroy() {
        synchronized(providers) { providers.clear() }
    }
}
