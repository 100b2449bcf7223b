package am.mediastre.mediastreamplatformsdkandroid

/**
 * What the audio notification (mini player) shows: texts, artwork, small icon (a drawable id),
 * colour, and whether its next/previous buttons load the next/previous item.
 */
class MediastreamMiniPlayerConfig {
    var songName: String = ""
    var albumName: String = ""
    var description: String = ""
    var imageUrl: String = ""
    var imageIconUrl: Int = androidx.media3.ui.R.drawable.exo_notification_small_icon
    var color: Int = -1
    var setStateNext: Boolean = false
    var setStatePrev: Boolean = false
}
