/*
 * Holds a nullable list of Season values, so a null list is kept apart from an empty one.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class GetShowData(val getSeasons: List<Season>?)
