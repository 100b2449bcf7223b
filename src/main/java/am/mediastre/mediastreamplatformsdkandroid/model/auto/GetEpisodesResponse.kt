/*
 * Outer wrapper: its nullable data leads to GetEpisodesData and then to GetEpisodesPaginated.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class GetEpisodesResponse(val data: GetEpisodesData?)
