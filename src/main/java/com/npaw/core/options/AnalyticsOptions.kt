/*
 * Holds the app-wide analytics settings as plain mutable fields on top of CoreOptions, grouped by
 * user, app, video and ads. Most are nullable and start as null, so a reader can tell an unset
 * option from one set on purpose.
 */
package com.npaw.core.options

import com.npaw.analytics.video.VideoOptions

/**
 * Options of the analytics products, for every video and the app session. A video's own
 * [VideoOptions] win over the ones here.
 */
open class AnalyticsOptions : CoreOptions() {
    // user
    var username: String? = null
    var userId: String? = null
    var userType: String? = null
    var profileId: String? = null

    // app
    var appName: String? = null
    var appReleaseVersion: String? = null
    /**
     * The only non-null flags here: background detection starts on and offline mode starts off.
     */
    var isAutoDetectBackground: Boolean = true
    var isOffline: Boolean = false
    var appSessionStopTimeout: Long? = null
    var autoRestartOnMaxTimeExpiration: Boolean? = null
    var legacyErrorNames: Boolean? = null

    // video
    var isForceInit: Boolean? = null
    var waitForMetadata: Boolean? = null
    var waitForMetadataTimeout: Long? = null
    var pendingMetadata: List<String>? = null
    /**
     * Uses the enum of VideoOptions, so this setting and the video-level one take the same values.
     */
    var joinTimeCalculationMode: VideoOptions.JoinTimeCalculationMode? = null
    var parseCdnNodeRequestDelayed: Boolean? = null
    var contentCdn: String? = null
    var contentMetadata: Map<String, Any?>? = null
    var contentMetrics: Map<String, Any?>? = null
    var contentCustomDimensions: Map<String, Any?>? = null

    // ads
    var adTitle: String? = null
    var adResource: String? = null
    var adMetadata: Map<String, Any?>? = null
    var adJoinFromAdBreakStart: Boolean? = null
    var adConnectedRequiresAdJoin: Boolean? = null
    var delegateToAdAdapter: Boolean? = null
}
