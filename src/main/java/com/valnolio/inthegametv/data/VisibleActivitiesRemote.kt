package com.valnolio.inthegametv.data

import com.google.gson.annotations.SerializedName
import com.valnolio.inthegametv.domain.model.VisibleActivities

data class VisibleActivitiesRemote(
    @SerializedName("poll")
    val poll: Boolean,

    @SerializedName("quiz")
    val quiz: Boolean
) {
    companion object {
        /**
         * Both flags pass by position in poll, quiz order, so swapping them would silently swap
         * the two visibilities.
         */
        fun VisibleActivitiesRemote.toDomain(): VisibleActivities {
            return VisibleActivities(this.poll, this.quiz)
        }
    }
}
