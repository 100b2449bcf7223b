/*
 * Immutable value type for one menu entry; all seven properties are required, non-null strings.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class AppAutoMenu(
    val item_api: String,
    val icon_click: String,
    val icon_image: String,
    val icon_text: String,
    val icon_title: String,
    val id: String,
    val query: String
)
