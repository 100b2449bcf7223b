/*
 * Pairs an enabled flag with a list whose elements are untyped.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class IpWhitelist(
    val enabled: Boolean,
    val list: List<Any>
)
