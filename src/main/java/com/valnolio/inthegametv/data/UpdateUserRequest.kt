/*
 * Carries the user fields for an update; only foreignId and role may be null.
 */
package com.valnolio.inthegametv.data

data class UpdateUserRequest(
    val name: String,
    val email: String,
    val thumbnail: String,
    val visibleActivities: VisibleActivitiesRemote,
    val foreignId: String?,
    val role: String?,
)
