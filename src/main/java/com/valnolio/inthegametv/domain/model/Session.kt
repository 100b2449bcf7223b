package com.valnolio.inthegametv.domain.model

import com.valnolio.inthegametv.data.LeaderboardMode
import com.valnolio.inthegametv.data.SortingType
import com.valnolio.inthegametv.utils.PointUtils

/**
 * A session is a pojo class to hold information regarding the current user, channel, account
 * and leaderboard settings.
 */
data class Session constructor(
    val userId: String,
    val name: String,
    val email: String,
    val thumbnail: String,
    val level: Int,
    val visibleActivities: VisibleActivities,
    val totalCoins: Double,
    val totalXP: Double,
    var foreignId: String?,
    var language: String,
    var channelId: String,
    var channelSlug: String,
    var accountId: String,
    var accountName: String,
    var leaderboardSortingType: SortingType,
    var leaderboardMode: LeaderboardMode,
    val lastVideoTimeStamp: Long,
    val isPlaying: Boolean
) {
    // Empty session with default values
    constructor() : this(
        "", "", "",
        "", 0, VisibleActivities(false, false), 0.0,
        0.0, null, "EN", "",
        "", "", "", SortingType.COINS,
        LeaderboardMode.CHANNEL, 0, false
    )

    /**
     * @return - The total coins formatted by PointUtils
     */
    fun formatTotalCoins(): String {
        // Coins and XP both go through PointUtils.formatPoints, so the two totals display in the
        // same format.
        return PointUtils.formatPoints(this.totalCoins)
    }

    /**
     * @return - The total XP formatted by PointUtils
     */
    fun formatTotalXP(): String {
        // Same formatter as formatTotalCoins, which keeps XP and coins consistent.
        return PointUtils.formatPoints(this.totalXP)
    }
}
