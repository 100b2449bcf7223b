/*
 * Maps physical left and right focus onto logical start and end. The direction checks use the
 * view's own layout direction, while the nextFocus properties choose the left or right focus id
 * from Translation.isRTL().
 */
package com.valnolio.inthegametv.utils

import android.view.View

/**
 * Changes left/right properties of View according to layout direction
 */
object DirectionHelper {

    /**
     * This uses the view's own layoutDirection, while nextFocusStartId and nextFocusEndId use
     * Translation.isRTL(). The two can disagree.
     */
    fun isDirectionStart(view: View, direction: Int): Boolean {
        // FOCUS_LEFT counts as start only in LTR; any other layout direction makes FOCUS_RIGHT the
        // start.
        return if (view.layoutDirection == View.LAYOUT_DIRECTION_LTR) {
            direction == View.FOCUS_LEFT
        } else {
            direction == View.FOCUS_RIGHT
        }
    }

    fun isDirectionEnd(view: View, direction: Int): Boolean {
        return if (view.layoutDirection == View.LAYOUT_DIRECTION_LTR) {
            direction == View.FOCUS_RIGHT
        } else {
            direction == View.FOCUS_LEFT
        }
    }

    var View.nextFocusStartId: Int
        get() {
            return if (Translation.isRTL())
                nextFocusRightId
            else
                nextFocusLeftId
        }
        set(value) {
            // The setter and getter share the same isRTL test, so a value written here reads back
            // unchanged while that test holds.
            if (Translation.isRTL())
                nextFocusRightId = value
            else
                nextFocusLeftId = value
        }

    var View.nextFocusEndId: Int
        get() {
            return if (!Translation.isRTL())
                nextFocusRightId
            else
                nextFocusLeftId
        }
        set(value) {
            if (!Translation.isRTL())
                nextFocusRightId = value
            else
                nextFocusLeftId = value
        }

}
