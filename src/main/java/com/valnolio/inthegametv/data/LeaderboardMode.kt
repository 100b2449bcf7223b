/*
 * Two leaderboard scopes, each paired with its request string key.
 */
package com.valnolio.inthegametv.data

enum class LeaderboardMode(val key: String) {
    ACCOUNT("account"),
    CHANNEL("page");
}
