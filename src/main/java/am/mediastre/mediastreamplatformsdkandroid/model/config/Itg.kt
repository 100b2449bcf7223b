/*
 * Holds a flag and optional ids; only channel can change after construction.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Itg(
    val enabled: Boolean,
    val accountId: String?,
    var channel: String?
)
