/*
 * Immutable holder mixing a nested AutoStart, an Int, a Boolean flag and strings; playlist is
 * typed Any, so readers must cast it.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class PostVideo(
    val auto_start: AutoStart,
    val display: Int,
    val enabled: Boolean,
    val mobileTitle: String,
    val playlist: Any,
    val related_criteria: String,
    val related_order: String,
    val replayText: String,
    val timer: String,
    val title: String,
    val type: String
)
