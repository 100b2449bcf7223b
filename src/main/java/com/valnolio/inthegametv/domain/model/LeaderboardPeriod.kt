/*
 * Lists leaderboard time ranges; ALL has a null key.
 */
package com.valnolio.inthegametv.domain.model

enum class LeaderboardPeriod(val key: String? = null) {
    ALL,
    DAY("day"),
    WEEK("week")
}
