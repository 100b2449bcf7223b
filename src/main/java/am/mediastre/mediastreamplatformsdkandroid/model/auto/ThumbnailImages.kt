/*
 * Holds a single square image string, declared non-null.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class ThumbnailImages (val square: String)
