/*
 * Immutable record of thirteen required String values named after media cases such as drm,
 * not_published, unavailable and geo.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Media(
    val adblock_detected: String,
    val bandwidth_alert: String,
    val cellular_network: String,
    val closed_access: String,
    val custom_ad_info: String,
    val default: String,
    val device: String,
    val drm: String,
    val geo: String,
    val ip: String,
    val not_published: String,
    val referrer: String,
    val unavailable: String
)
