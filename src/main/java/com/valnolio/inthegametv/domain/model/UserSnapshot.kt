/*
 * Value record of one user's profile fields, activity visibility flags, activities and statistics;
 * only type is nullable.
 */
package com.valnolio.inthegametv.domain.model

data class UserSnapshot(
    val id: String,
    val name: String,
    val email: String,
    val thumbnail: String,
    val type: String?,
    val level: Int,
    val language: String,
    val active: Boolean,
    val visibleActivities: VisibleActivities,
    val foreignId: String,
    val activities: List<ActivityItem>,
    val stats: List<StatisticItem>
)
