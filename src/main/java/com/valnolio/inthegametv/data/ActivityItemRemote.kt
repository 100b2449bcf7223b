/*
 * Holds an activity record whose fields may all be null and converts it, alone or as a list, into
 * the domain ActivityItem.
 */
package com.valnolio.inthegametv.data

import com.valnolio.inthegametv.domain.model.ActivityItem

data class ActivityItemRemote(
    val id: String?,
    val answer: String?,
    val channelSlug: String?,
    val ts: String?,
    val correctAnswer: String? = null
) {
    companion object {
        /**
         * Each null string becomes an empty string; correctAnswer stays nullable and passes
         * through as is.
         */
        fun ActivityItemRemote.toDomain(): ActivityItem =
            ActivityItem(
                id            = id            ?: "",
                answer        = answer        ?: "",
                channelSlug   = channelSlug   ?: "",
                ts            = ts            ?: "",
                correctAnswer = correctAnswer
            )

        /**
         * A null list yields null, not an empty list.
         */
        fun List<ActivityItemRemote>?.toDomain(): List<ActivityItem>? =
            this?.map { it.toDomain() }
    }
}
