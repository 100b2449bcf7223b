/*
 * Leaderboard time periods, each paired with a short string key.
 */
package com.valnolio.inthegametv.data

enum class LeaderboardTimePeriod(val key: String) {
    WEEK("week"),
    ALL_TIME("all"),
    THIS_DAY("day");

    companion object
}
