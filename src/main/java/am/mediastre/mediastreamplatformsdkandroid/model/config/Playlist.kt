/*
 * Immutable holder of eleven string values; as a data class it gets equals, hashCode, copy and
 * toString, and has no logic.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Playlist(
    val adblock_detected: String,
    val bandwidth_alert: String,
    val cellular_network: String,
    val closed_access: String,
    val custom_ad_info: String,
    val default: String,
    val device: String,
    val geo: String,
    val ip: String,
    val media_not_found: String,
    val referrer: String
)
