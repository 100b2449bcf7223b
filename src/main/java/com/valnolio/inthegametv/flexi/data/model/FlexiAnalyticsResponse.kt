/*
 * Maps a JSON analytics block, its "class" key read into classId, to FlexiAnalytics, dropping null
 * impression entries; a missing impression list stays null.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiAnalytics

data class FlexiAnalyticsResponse(
    @SerializedName("class")
    val classId: String?,
    val impression: List<String?>?
) {
    companion object {
        fun FlexiAnalyticsResponse.toDomain(): FlexiAnalytics = FlexiAnalytics(
            classId = classId,
            impression = impression?.filterNotNull()
        )
    }
}
