/*
 * Gesture listener that calls back on horizontal flings longer than a minimum distance and on
 * single taps, logging and consuming down, fling and scroll events.
 */
package com.valnolio.inthegametv.utils

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

class SwipeGestureDetectorListener(
    private val onFlip: () -> Unit,
    private val onSingleTap: () -> Unit = {},
    private val minDistance: Int = DEFAULT_SWIPE_MIN_DISTANCE
) : GestureDetector.SimpleOnGestureListener() {

    override fun onFling(
        e1: MotionEvent?, e2: MotionEvent, velocityX: Float,
        velocityY: Float
    ): Boolean {
        Logger.d(javaClass.simpleName, "onFling $e1 $e2 $velocityX $velocityY")
        // Only horizontal travel counts, and a null e1 is treated as x 0. Example: 40 to 180 is
        // 140 px, over the default 100, so onFlip runs.
        if (abs(e2.x - (e1?.x ?: 0f)) > minDistance)
            onFlip()
        return true
    }

    override fun onDown(e: MotionEvent): Boolean {
        Logger.d(javaClass.simpleName, "onDown $e")
        // Returning true lets the detector go on to report flings and scrolls.
        return true
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        Logger.d(javaClass.simpleName, "onSingleTapUp $e")
        onSingleTap()
        return super.onSingleTapUp(e)
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        Logger.d(javaClass.simpleName, "onScroll $e1 $e2 $distanceX $distanceY")
        return true
    }

    companion object {
        const val DEFAULT_SWIPE_MIN_DISTANCE = 100
    }
}
