/*
 * Holds two Boolean flags, enabled and isSVG, for thumbnail settings.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Thumbnail(
    val enabled: Boolean,
    val isSVG: Boolean
)
