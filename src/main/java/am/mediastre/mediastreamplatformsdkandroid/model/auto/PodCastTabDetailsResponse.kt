/*
 * Outer wrapper: its non-null data leads to PodcastTabDetailsData and its list of GetPodcast
 * items.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class PodCastTabDetailsResponse(val data: PodcastTabDetailsData)
