/*
 * Podcast item whose _id may be null, while title, slug and its ThumbnailDetails are non-null.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class GetPodcast(val _id: String?, val title: String, val slug: String, val details: ThumbnailDetails)
