/*
 * Holds one nullable GetEpisodesPaginated, so callers must null-check it before reading its counts
 * or episodes.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class GetEpisodesData(val getEpisodesPaginated: GetEpisodesPaginated?)
