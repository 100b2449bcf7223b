/*
 * Carries an activity's id, its type as a string and two integer timing values.
 */
package com.valnolio.inthegametv.domain.model

data class ActivityDetail(
        val activityId: String,
        val activityType: String,
        val timeToStay: Int,
        val feedbackTime: Int
)
