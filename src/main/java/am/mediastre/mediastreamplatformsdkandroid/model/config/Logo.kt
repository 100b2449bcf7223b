/*
 * Describes a logo overlay and turns its position text into a LogoPosition.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

import java.util.Locale

data class Logo(
    val enabled: Boolean,
    val isSVG: Boolean,
    val position: String,
    val url: String?
) {
    fun getPositionEnum(): LogoPosition? {
        // Matching ignores case via Locale.ROOT, so "Top-Left" gives TOP_LEFT, while unknown text
        // such as "center" returns null.
        return when (position.lowercase(Locale.ROOT)) {
            "control-bar" -> LogoPosition.CONTROL_BAR
            "bottom-left" -> LogoPosition.BOTTOM_LEFT
            "bottom-right" -> LogoPosition.BOTTOM_RIGHT
            "top-left" -> LogoPosition.TOP_LEFT
            "top-right" -> LogoPosition.TOP_RIGHT
            else -> null
        }
    }
}
