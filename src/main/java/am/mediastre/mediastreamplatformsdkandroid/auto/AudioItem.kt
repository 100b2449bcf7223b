/*
 * Carries one audio item's id, display text, artwork and media URLs; display fields can change.
 */
package am.mediastre.mediastreamplatformsdkandroid.auto

data class AudioItem(
    val mediaId: String,
    var title: String,
    var subTitle: String,
    var imageUrl: String,
    val mediaUrl: String,
    val mediaType: String,
    val isFromAndroidAuto: Boolean
)
