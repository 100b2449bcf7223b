/*
 * Holds a non-null list of GetPodcast entries under getShows.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class PodcastTabDetailsData(val getShows: List<GetPodcast>)
