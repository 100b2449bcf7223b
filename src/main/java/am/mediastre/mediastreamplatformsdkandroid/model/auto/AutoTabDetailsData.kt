/*
 * Holds the list of GetLive entries in the getLives property.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class AutoTabDetailsData(
    val getLives: List<GetLive>
)
