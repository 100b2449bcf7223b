package com.syritia.adplayer.utils

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.syritia.adplayermp.player.Height
import kotlin.math.roundToInt

/**
 * Puts into [rect] where this view draws, in the coordinates of [parent], one of its ancestors.
 */
internal fun View.getDrawingRectRelative(rect: Rect, parent: ViewGroup) {
    getDrawingRect(rect)
    parent.offsetDescendantRectToMyCoords(this, rect)
}

/**
 * Converts a height in dp to pixels of this display.
 */
internal fun Height.getPx(): Int = (value * Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * Converts [dp] to pixels, as [px] does.
 */
internal fun getPx(dp: Int): Int = dp.px

/**
 * The number of pixels in [rect].
 */
internal fun getArea(rect: Rect): Int = rect.width() * rect.height()

/**
 * The name of a View visibility value, for logs.
 */
internal fun getVisibilityDescription(visibility: Int): String = when (visibility) {
    View.VISIBLE -> "VISIBLE"
    View.INVISIBLE -> "INVISIBLE"
    View.GONE -> "GONE"
    else -> visibility.toString()
}
