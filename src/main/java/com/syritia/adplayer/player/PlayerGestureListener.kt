/*
 * Turns raw touch events on a view into swipe callbacks by feeding each event to an Android
 * `GestureDetector`. The inner listener claims every `onDown`, which lets the detector track the
 * gesture through to a fling. `onFling` then classifies the fling by vertical distance and speed.
 * `onTouch` always returns false, so the view's own touch handling still runs.
 */
package com.syritia.adplayer.player

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.syritia.adplayer.utils.asMotionEventAction
import com.syritia.adplayermp.platform.log
import kotlin.math.abs

internal class PlayerGestureListener(context: Context) : View.OnTouchListener {

    companion object {
        /**
         * Minimum vertical distance in pixels, compared with `abs(diffY)`.
         */
        private const val SWIPE_THRESHOLD: Int = 100
        /**
         * Minimum vertical speed, compared with `abs(velocityY)`.
         */
        private const val SWIPE_VELOCITY_THRESHOLD: Int = 100
        private const val TAG = "AdPlayerGestureListener"
    }

    private val gestureDetector = GestureDetector(context, GestureListener())

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        log(TAG, "onTouch() called with: v = ${v::class.simpleName}, event = ${event.action.asMotionEventAction}")

        gestureDetector.onTouchEvent(event)
        // Returning false leaves the event unconsumed, so the view still receives it.
        return false
    }

    fun onSwipeRight() {
    }

    fun onSwipeLeft() {
    }

    fun onSwipeTop() {
    }

    fun onSwipeBottom() {
    }

    fun onScroll(distanceX: Float) {
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true here is needed for the detector to keep reporting the rest of the
         * gesture, including `onFling`.
         */
        override fun onDown(e: MotionEvent): Boolean {
            log(TAG, "onDown() called with: e = $e")
            return true
        }

        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            log(TAG, "onFling() called with: e1 = $e1, e2 = $e2, velocityX = $velocityX, velocityY = $velocityY")
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x

                // Y grows downward, so with e1.y = 200, e2.y = 350 and velocityY = 800, diffY is
                // 150 (> 100) and positive, and `onSwipeBottom()` is called.
                if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        onSwipeBottom()
                    } else {
                        onSwipeTop()
                    }

                    return true
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }

            // Reached when either vertical threshold fails; horizontal movement is not classified
            // here.
            return false
        }
    }
}
