/*
 * Holds one show episode's fields; every field is nullable, so callers must handle absent values.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class ShowEpisode(val _id: String?, val title: String?, val order: Int?,
                       val images: List<String?>?,
                       val first_emision: String?, val content: EpisodeContent?) {

}
