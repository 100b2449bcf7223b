/*
 * Helpers for view geometry: swapping layout width and height, getting the on-screen position plus
 * translation, and testing whether a view is shown at its full size.
 */
package com.valnolio.inthegametv.utils

import android.graphics.Rect
import android.view.View

object ViewUtils {

    /* Swap height to width of a given view. */
    fun View.swapHeightToWidth() {
        val params = this.layoutParams
        val oldHeight = params.height
        // The swap also moves MATCH_PARENT or WRAP_CONTENT constants, not only pixel sizes.
        params.height = params.width
        params.width = oldHeight
        this.layoutParams = params
    }

    /* Swap width to height of a give view. */
    fun View.swapWidthToHeight() {
        val params = this.layoutParams
        val oldWidth = params.width
        params.width = params.height
        params.height = oldWidth
        this.layoutParams = params
    }

    /**
     * A null view gives 0; otherwise the screen x plus translationX, so left at 100 with
     * translation 20 gives 120.
     */
    fun View?.locationOnScreenX(): Float {
        val location = IntArray(2)
        this?.getLocationOnScreen(location)
        return (location.getOrElse(0) { 0 }).toFloat() + (this?.translationX ?: 0f)
    }

    fun View?.locationOnScreenY(): Float {
        val location = IntArray(2)
        this?.getLocationOnScreen(location)
        return (location.getOrElse(1) { 0 }).toFloat() + (this?.translationY ?: 0f)
    }

    fun View.isInVisibleArea(scrollerRoot: View): Boolean {
        val scrollBounds = Rect()
        scrollerRoot.getHitRect(scrollBounds)
        // True only if the visible rectangle equals the view's full size, so a 200x100 view cut to
        // 200x60 fails.
        return this.getGlobalVisibleRect(scrollBounds) &&
                this.height == scrollBounds.height() &&
                this.width == scrollBounds.width()
    }
}
