/*
 * Bundles Live, Media and Playlist message values, all required and non-null.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class Messages(
    val live: Live,
    val media: Media,
    val playlist: Playlist
)
