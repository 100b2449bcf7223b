/*
 * Season record where every field is nullable except pictures, which must be a non-null
 * PictureSquare.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class Season(val _id: String?, val title: String?, val description: String?, val order: Int?, val pictures: PictureSquare, val count_episodes: Int?)
