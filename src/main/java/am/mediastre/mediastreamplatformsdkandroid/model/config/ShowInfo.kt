/*
 * Bundles three optional Title values for the episode, season and show ids.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.config

data class ShowInfo(
    val episodeId: Title?,
    val seasonId: Title?,
    val showId: Title?
)
