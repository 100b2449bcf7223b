/*
 * Holds the poll and quiz flags decoded from a response and converts them either to the domain
 * VisibleActivities or to the VisibleActivitiesRemote shape, copying both booleans by position.
 */
package com.valnolio.inthegametv.data

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.domain.model.VisibleActivities

data class VisibleActivitiesRemoteResponse(
    @SerializedName("poll")
    val poll: Boolean,

    @SerializedName("quiz")
    val quiz: Boolean
) {
    companion object {
        fun VisibleActivitiesRemoteResponse.toDomain(): VisibleActivities {
            return VisibleActivities(this.poll, this.quiz)
        }

        fun VisibleActivitiesRemoteResponse.toRemoteRequest(): VisibleActivitiesRemote {
            return VisibleActivitiesRemote(this.poll, this.quiz)
        }
    }
}
