package com.syritia.adplayer.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

/**
 * Puts into [rect] where this view draws, in the coordinates of [parent], one of its ancestors.
 */
internal fun View.getDrawingRectRelative(rect: Rect, parent: ViewGroup) {
    getDrawingRect(rect)
    parent.offsetDescendantRectToMyCoords(this, rect)
}
