/*
 * Holds an advanced flag alongside two string lists, color and palette.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Style(
    val advanced: Boolean,
    val color: List<String>,
    val palette: List<String>
)
