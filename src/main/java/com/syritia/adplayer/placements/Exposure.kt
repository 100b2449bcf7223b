package com.syritia.adplayer.placements

import com.syritia.adplayer.utils.Percent

/**
 * How much of a placement's area, in pixels, is out of view on each side.
 */
data class HiddenOffset(val left: Int = 0, val right: Int = 0, val top: Int = 0, val bottom: Int = 0)

/**
 * How much of a placement is on screen, and which sides are cut off.
 */
data class Exposure(val visiblePercent: Percent, val hiddenOffset: HiddenOffset = HiddenOffset()) {
    fun isSideScrolling(): Boolean = hiddenOffset.left > 0 || hiddenOffset.right > 0
}
