package com.npaw.balancer.models.api

import android.os.SystemClock
import com.squareup.moshi.Json

/** How the balancer orders the CDNs of each request. */
enum class SwitchingMethod {
    @Json(name = "none") NONE,
    @Json(name = "quality_priority") QUALITY_PRIORITY,
    @Json(name = "cdn_priority") CDN_PRIORITY,
}

/** A CDN the decision offers: its name and the host it serves from. */
data class CdnProviderInfo(
    val name: String = "",
    val host: String = "",
    val provider: String? = null,
)

/** Whether P2P delivery is on for this decision. */
data class P2pInfo(
    val enabled: Boolean = false,
    val p2pFirstByteTimeoutScale: Double? = null,
    val p2pFirstByteTimeoutCap: Double? = null,
    val p2pFallbackBudgetScale: Double? = null,
    val p2pFallbackBudgetCap: Double? = null,
)

/** Rules sent to the decision API with each request, as the host sets them. */
data class DynamicRules(
    val rules: Map<String, Any>? = null,
)

data class LatencyProbeSettings(
    val enabled: Boolean = false,
    val intervalMilliseconds: Long = 10_000L,
)

data class CdnBandwidthEstimationSettings(
    val minimumBandwidthBitsPerSecond: Double = 0.0,
    val maximumRelativeDeltaForTrial: Double = 0.2,
    val minimumDurationSinceLastUsedForTrialMilliseconds: Long = 60_000L,
)

data class BolinaSettings(
    val enabled: Boolean = false,
)

data class CdnTimeoutSettings(
    /** Ms during which a new decision for the same manifest is not asked. */
    val decisionCallWaitTime: Long = 0L,
    val decisionReloadIntervalPerManifestMilliseconds: Long = 0L,
)

/**
 * A decision of the balancer API: the CDNs to use, how to switch among them, and its settings.
 */
data class Settings(
    val profile: String? = null,
    val UUID: String? = null,
    val activeSwitching: SwitchingMethod = SwitchingMethod.NONE,
    val providersCdnList: List<CdnProviderInfo> = emptyList(),
    val p2p: P2pInfo? = null,
    val debug: Boolean? = null,
    val noProbing: Boolean? = null,
    val customData: CustomData = CustomData(),
) {
    @Transient
    private val initElapsedRealtime: Long = SystemClock.elapsedRealtime()

    val durationSinceInitMilliseconds: Long
        get() = SystemClock.elapsedRealtime() - initElapsedRealtime

    val cdnTimeoutSettings: CdnTimeoutSettings
        get() = customData.cdnTimeoutSettings

    val cdnBandwidthEstimationSettings: CdnBandwidthEstimationSettings
        get() = customData.cdnBandwidthEstimationSettings

    val withinDecisionCallWaitTime: Boolean
        get() = durationSinceInitMilliseconds < cdnTimeoutSettings.decisionCallWaitTime

    val decisionReloadIntervalPerManifestMilliseconds: Long
        get() = cdnTimeoutSettings.decisionReloadIntervalPerManifestMilliseconds

    val minimumBandwidthBitsPerSecond: Double
        get() = cdnBandwidthEstimationSettings.minimumBandwidthBitsPerSecond

    /** The hosts of the offered CDNs. */
    val activeCdnHostSet: Set<String>
        get() = providersCdnList.mapNotNull { it.host.takeIf { h -> h.isNotBlank() } }.toSet()
}
