/*
 * Holds two required flags, enabled and isSVG, which have no defaults.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Background(val enabled: Boolean, val isSVG: Boolean)
