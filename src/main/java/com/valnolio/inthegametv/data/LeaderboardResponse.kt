/*
 * Holds a leaderboard reply made of all entries plus an optional myself entry, and converts it to
 * a LeaderboardPayload using LeaderboardItemResponse's own conversions.
 */
package com.valnolio.inthegametv.data

import com.valnolio.inthegametv.data.LeaderboardItemResponse.Companion.toDomain
import com.valnolio.inthegametv.domain.model.LeaderboardPayload

internal data class LeaderboardResponse(
    val all: List<LeaderboardItemResponse>,
    val myself: LeaderboardItemResponse?,
) {
    companion object {
        /**
         * A null myself stays null in the payload.
         */
        fun LeaderboardResponse.toDomain() =
            LeaderboardPayload(
                items = this.all.toDomain(),
                myself = this.myself?.toDomain(),
            )
    }
}
