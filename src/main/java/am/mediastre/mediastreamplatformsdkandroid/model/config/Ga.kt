/*
 * Pairs an enabled flag with a non-null tracking_id string value.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Ga(
    val enabled: Boolean,
    val tracking_id: String
)
