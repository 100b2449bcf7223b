/*
 * Every episode field is nullable except keepWatchingResponse, which is required.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class EpisodeContent(
    val _id: String?,
    val title: String?,
    val duration: Int?,
    val keepWatchingResponse: KeepWatchingResponse
)
