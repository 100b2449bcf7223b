/*
 * Wraps a thumbnail's image set; the images field is non-null.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class ThumbnailDetails(val images: ThumbnailImages)
