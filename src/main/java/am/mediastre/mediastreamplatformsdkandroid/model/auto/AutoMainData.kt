/*
 * Holds a list of the package-level, seven-field AppAutoMenu entries.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class AutoMainData(
    val app_auto_menu: List<AppAutoMenu>
)
