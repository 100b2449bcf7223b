package com.npaw.analytics.video.player

/**
 * What a player tells of itself.
 */
interface PlayerInfo {
    fun getPlayerName(): String?
    fun getPlayerVersion(): String?
}
