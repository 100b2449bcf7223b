package com.npaw.balancer.providers

import android.os.SystemClock
import com.npaw.balancer.BalancerOptions
import com.npaw.balancer.models.api.Settings
import com.npaw.balancer.models.api.SwitchingMethod
import com.npaw.balancer.utils.extensions.Log.balancer
import com.npaw.balancer.utils.extensions.isManifest
import com.npaw.shared.extensions.Log
import okhttp3.Call

class ActiveSwitcher(
    private val providerFactories: List<ProviderFactory>,
    private val options: BalancerOptions,
) {
    internal var providerUsedForLastVideoSegment: Provider? = null

    fun sortedValidProviders(settings: Settings, call: Call): List<Provider> {
        val availableProviders = providerFactories.flatMap { it.getAndBindProviders(settings, call) }
        val validProviders = availableProviders.filter {
            val isNoProbing = settings.noProbing ?: options.noProbing
            if (isNoProbing) {
                it.isValidForTesting()
            } else if (it is P2pProvider && call.request().url.isManifest()) {
                false
            } else {
                it.isValid()
            }
        }

        val sortedProviders = when (settings.activeSwitching) {
            SwitchingMethod.QUALITY_PRIORITY -> sortedByQualityPriority(validProviders, settings)
            SwitchingMethod.CDN_PRIORITY -> sortedByCdnPriority(validProviders, settings)
            SwitchingMethod.NONE -> validProviders
        }

        Log.balancer.debug("Switcher: CDN order for next request: ${sortedProviders.map { it.name }}")

        return sortedProviders
    }

    /**
     * Will return the providers sorted by quality priority, meaning quality of service (measured by bandwidth).
     * Place in first position of the list the first provider that matches the minimum quality of service.
     */
    private fun sortedByQualityPriority(validProviders: List<Provider>, settings: Settings): List<Provider> {
        // This is null before any video segment has been recorded, so shouldBeTried returns false
        // and no provider is promoted.
        val referencePerformance = providerUsedForLastVideoSegment?.emaBandwidthBitsPerSecond
        // Providers idle the longest are checked first, so the one idle longest that passes the
        // trial wins.
        val validProvidersSortedPerformance = validProviders.sortedBy { it.lastDownloadedVideoElapsedTimeMilliseconds }
        val satisfactoryProvider = validProvidersSortedPerformance.firstOrNull { shouldBeTried(it, settings, referencePerformance) }
        return validProviders.sortedByDescending {
            if (it == satisfactoryProvider) {
                // MAX_VALUE keeps the satisfactory provider ahead of any bandwidth, and providers
                // without a measurement rank as if at the minimum bandwidth.
                Double.MAX_VALUE
            } else {
                it.emaBandwidthBitsPerSecond ?: settings.minimumBandwidthBitsPerSecond
            }
        }
    }

    /**
     * Will return the providers sorted by CDN priority.
     * Place in first position of the list the first provider before the last used one that passes the trial.
     * Otherwise, prefer the first provider after the last used one that passes the trial.
     */
    private fun sortedByCdnPriority(validProviders: List<Provider>, settings: Settings): List<Provider> {
        /**
         * Check if the provider meets the minimum bandwidth, or has no bandwidth measured yet.
         */
        fun notUsedOrMeetsMinimumBandwidth(provider: Provider, settings: Settings): Boolean {
            // Providers with no measured bandwidth count as meeting the minimum.
            return (provider.emaBandwidthBitsPerSecond ?: Double.MAX_VALUE) >= settings.minimumBandwidthBitsPerSecond
        }

        val targetBandwidth = settings.minimumBandwidthBitsPerSecond

        // Initialize provider higher in the CDN order list which passed the test and which we can use
        var firstEligibleProvider: Provider? = null
        // Initialize last valid used provider
        var lastProviderPassedMinimumBandwidthRequirement: Provider? = null

        if (providerUsedForLastVideoSegment != null) { // We enter only after initialization
            // If the last used provider is not in validProviders, takeWhile keeps the whole list.
            firstEligibleProvider = validProviders
                .takeWhile { it != providerUsedForLastVideoSegment } // All before the last provider used
                .sortedBy { it.lastDownloadedVideoElapsedTimeMilliseconds }
                .firstOrNull { provider -> shouldBeTried(provider, settings, targetBandwidth) }
        }

        if (providerUsedForLastVideoSegment != null && firstEligibleProvider == null) { // We don't register the trial if we can use a provider higher in the list / No provider use yet
            lastProviderPassedMinimumBandwidthRequirement = validProviders
                .takeLastWhile { it != providerUsedForLastVideoSegment } // All after the last provider used
                .sortedBy { it.lastDownloadedVideoElapsedTimeMilliseconds }
                .firstOrNull { shouldBeTried(it, settings, targetBandwidth) }
        }

        return validProviders.sortedByDescending {
            when (it) {
                // Rank 2 is a trial above the last used provider, 1 a trial below it, 0 meets the
                // minimum or is unmeasured, and -1 falls below it. sortedByDescending is stable,
                // so equal ranks keep CDN order.
                firstEligibleProvider -> 2
                lastProviderPassedMinimumBandwidthRequirement -> 1
                else -> if (notUsedOrMeetsMinimumBandwidth(it, settings)) 0 else -1
            }
        }
    }

    private fun getEstimatedBandwidthBasedOnLatency(provider: Provider): Double? {
        val latency1 = providerUsedForLastVideoSegment?.emaLatencyMilliseconds ?: return null
        val bandwidth1 = providerUsedForLastVideoSegment?.emaBandwidthBitsPerSecond ?: return null
        // Bandwidth is scaled inversely with latency. For example, 20 ms at 10 Mbps against a 40
        // ms candidate gives 20 * 10e6 / 40 = 5 Mbps.
        val latency2 = provider.emaLatencyMilliseconds ?: return null
        // Apply formula to compute a new bandwidth
        return latency1 * bandwidth1 / latency2
    }

    private fun shouldBeTried(provider: Provider, settings: Settings, targetBandwidth: Double?): Boolean {
        val isNoProbing = settings.noProbing ?: options.noProbing
        if (targetBandwidth == null) return false // We don't register the trial if no reference bandwidth is available

        if (SystemClock.elapsedRealtime() - provider.lastDownloadedVideoElapsedTimeMilliseconds >= settings.cdnBandwidthEstimationSettings.minimumDurationSinceLastUsedForTrialMilliseconds
        ) {
            // Consider provider eligible for a trial if it has not been used for sufficiently long time
            // Unban the provider when it gets here
            if (isNoProbing) {
                // Under no probing, reaching the idle threshold also lifts the provider's ban.
                provider.banned = false
            }
            return true
        }

        // Compute an estimated bandwidth based on latency of future provider
        var estimatedBandwidth: Double? = getEstimatedBandwidthBasedOnLatency(provider)

        if (isNoProbing && settings.activeSwitching == SwitchingMethod.QUALITY_PRIORITY) {
            // If NoProbing and QualityPriority switching are enabled
            // we use the provider's own bandwidth as the estimate
            estimatedBandwidth = provider.emaBandwidthBitsPerSecond
        }

        if (estimatedBandwidth == null) return false

        // Compute the performance delta relative to current target performance. A negative or 0 delta mean that estimated future performance is worse or equal.
        val relativeDeltaPerformance = (estimatedBandwidth - targetBandwidth) / targetBandwidth

        // Dividing by 10000, truncating, then dividing by 100.0 shows Mbps cut to two decimals, so
        // 12,345,678 becomes 12.34.
        Log.balancer.debug("[QA] Switcher: Estimated future bandwidth for ${provider.name} is ${(estimatedBandwidth / 10000).toInt() / 100.0}Mbps (${"%.2f".format(relativeDeltaPerformance)} relative delta against target bandwidth of ${(targetBandwidth / 10000).toInt() / 100.0}Mbps)")

        // For example, a 5 Mbps target and a 4 Mbps estimate give a delta of -0.2, which passes
        // when maximumRelativeDeltaForTrial is at least 0.2.
        return relativeDeltaPerformance >= -settings.cdnBandwidthEstimationSettings.maximumRelativeDeltaForTrial
    }
}
