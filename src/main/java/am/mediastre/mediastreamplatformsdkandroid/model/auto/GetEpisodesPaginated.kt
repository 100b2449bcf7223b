/*
 * Groups nullable total and pages counts with a nullable list of ShowEpisode items, so each of the
 * three must be null-checked.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class GetEpisodesPaginated(val total: Int?, val pages: Int?, val data: List<ShowEpisode>?)
