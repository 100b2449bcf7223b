package com.syritia.adplayermp.player

/**
 * The size the web player is laid out for, in dp.
 */
data class PlayerDisplayData(val width: Int, val height: Int)
