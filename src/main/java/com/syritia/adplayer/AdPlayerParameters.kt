package com.syritia.adplayer

/**
 * Data about the user that the tag script's macros are filled from.
 */
data class UserParameters(val userIdentifier: String? = null, val gdprConsent: String? = null)

/**
 * What a tag's player is requested and built with: the tag and its publisher, and the page
 * settings of the web player.
 */
data class AdPlayerParameters(
    val avTag: String,
    val publisher: String,
    val isDebug: Boolean = false,
    val unMuteOnStart: Boolean = false,
    val viewportMeta: String? = null,
    val backgroundColor: String = "transparent",
    /** A reference sent to the player; "[MACRO]"s in it are filled from [userParams]. */
    val ref1: String? = null,
    val userParams: UserParameters = UserParameters(),
)
