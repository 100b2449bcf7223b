/*
 * Gives each user filter a key and a separate query key.
 */
package com.valnolio.inthegametv.domain.model

enum class LeaderboardShowUsers(internal val key: String, internal val queryKey: String) {
    REGISTERED("registered", "user"),
    ALL("all", "all")
}
