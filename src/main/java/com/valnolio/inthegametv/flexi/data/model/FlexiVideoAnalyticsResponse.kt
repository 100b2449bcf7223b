/*
 * Carries the video analytics lists (impression, start, quartiles, complete) from the Gson model
 * into the domain FlexiVideoAnalytics. Each list holds string entries grouped by playback stage.
 */
package com.valnolio.inthegametv.flexi.data.model

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoAnalytics

data class FlexiVideoAnalyticsResponse(
    @SerializedName("class")
    val classId: String?,
    val impression: List<String>?,
    val start: List<String>?,
    val firstQuartile: List<String>?,
    val midpoint: List<String>?,
    val thirdQuartile: List<String>?,
    val complete: List<String>?
) {
    companion object {
        fun toDomain(analytics: FlexiVideoAnalyticsResponse): FlexiVideoAnalytics {
            // Passes every field across as it is, with no filtering or defaults. Missing lists
            // stay null, so callers must handle a null list for any stage.
            return FlexiVideoAnalytics(
                classId = analytics.classId,
                impression = analytics.impression,
                start = analytics.start,
                firstQuartile = analytics.firstQuartile,
                midpoint = analytics.midpoint,
                thirdQuartile = analytics.thirdQuartile,
                complete = analytics.complete
            )
        }
    }
}
