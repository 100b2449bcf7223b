/*
 * Wraps a single url string that may be null.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class EpisodeDefaultThumbnail(
    val url: String?
)
