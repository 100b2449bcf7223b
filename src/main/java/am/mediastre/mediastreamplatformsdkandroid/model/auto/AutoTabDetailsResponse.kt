/*
 * Envelope whose data property carries one AutoTabDetailsData and its GetLive list.
 */
package am.mediastre.mediastreamplatformsdkandroid.model.auto

data class AutoTabDetailsResponse(
    val data: AutoTabDetailsData
)
