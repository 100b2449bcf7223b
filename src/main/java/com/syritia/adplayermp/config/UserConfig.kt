package com.syritia.adplayermp.config

/**
 * Data about the user that the publisher hands in at initialize.
 */
data class UserConfig(val userIdentifier: String?, val gdprConsent: String?)

class UserConfigBuilder {
    var userIdentifier: String? = null
    var gdprConsent: String? = null

    fun build() = UserConfig(userIdentifier, gdprConsent)
}
