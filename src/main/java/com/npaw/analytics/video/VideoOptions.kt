/*
 * Per-video overrides of the analytics options. Every field is nullable and starts null, so only
 * the values a host sets replace the global ones. The class is open, so a host may subclass it to
 * preset values.
 */
package com.npaw.analytics.video

/**
 * Options of one video; null leaves the value of [com.npaw.core.options.AnalyticsOptions].
 */
open class VideoOptions {
    enum class JoinTimeCalculationMode { DEFAULT, LEGACY }

    var isForceInit: Boolean? = null
    var waitForMetadata: Boolean? = null
    var waitForMetadataTimeout: Long? = null
    var pendingMetadata: List<String>? = null
    /**
     * The mode is DEFAULT or LEGACY, and null keeps the global choice.
     */
    var joinTimeCalculationMode: JoinTimeCalculationMode? = null
    var parseCdnNodeRequestDelayed: Boolean? = null
    var autoRestartOnMaxTimeExpiration: Boolean? = null
    var contentCdn: String? = null
    var contentMetadata: Map<String, Any?>? = null
    var contentMetrics: Map<String, Any?>? = null
    var contentCustomDimensions: Map<String, Any?>? = null
    var adTitle: String? = null
    var adResource: String? = null
    var adMetadata: Map<String, Any?>? = null
    var adJoinFromAdBreakStart: Boolean? = null
    var adConnectedRequiresAdJoin: Boolean? = null
    var delegateToAdAdapter: Boolean? = null
    var legacyErrorNames: Boolean? = null
}
