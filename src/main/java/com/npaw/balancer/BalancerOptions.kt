package com.npaw.balancer

import com.npaw.balancer.models.api.DynamicRules

/**
 * Options of the CDN balancer. Some can be changed by the decision API's custom options.
 */
open class BalancerOptions {
    /** Asks the staging decision API. */
    var isDev: Boolean = false
    var profileName: String? = null
    var bucketName: String? = null
    var isLive: Boolean = false
    var userAgent: String? = null
    var protocol: String? = null
    var token: String? = null
    var nva: Long? = null
    var nvb: Long? = null
    var dynamicRules: DynamicRules? = null
    var authData: Map<String, String>? = null
    var jwtAuthType: String? = null
    var jwtToken: String? = null

    /** Seconds between decision reloads; 0 reloads only on a new manifest. */
    var updateTime: Long = 0L
    /** Asks the decision API at once, before any manifest. */
    var forceDecisionCall: Boolean = false
    var signManifestUsingApi: Boolean = false
    var balanceManifests: Boolean = false
    var balanceAudio: Boolean = true
    var balanceSubtitles: Boolean = true
    var allowSpecialDelimitersInUrl: Boolean = false
    var forceP2pEnabled: Boolean? = null
    var noProbing: Boolean = false
    var urlBlacklistRegex: List<String?>? = null
    var domainWhitelist: List<String?>? = null
    var domainWhitelistRegex: List<String?>? = null
}
