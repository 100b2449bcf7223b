/*
 * Maps leaderboard entries from the data layer into domain LeaderboardItem objects. The converters
 * are extension functions inside the companion, so callers must import them from there. The list
 * form maps each element through the single-item converter.
 */
package com.valnolio.inthegametv.data

import com.valnolio.inthegametv.domain.model.LeaderboardItem

internal data class LeaderboardItemResponse(
    val rankingPosition: Int,
    val id: String,
    val userName: String,
    val thumbnail: String?,
    val totalExpoints: String?,
    val totalCoins: String?
) {
    companion object {

        fun LeaderboardItemResponse.toDomain() =
            LeaderboardItem(
                id = this.id,
                rankingPosition = this.rankingPosition,
                userName = this.userName,
                thumbnail = this.thumbnail,
                totalExpoints = this.totalExpoints,
                totalCoins = this.totalCoins
            )

        fun List<LeaderboardItemResponse>.toDomain() =
            this.map { it.toDomain() }
    }
}
