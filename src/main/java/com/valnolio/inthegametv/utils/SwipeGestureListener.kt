/*
 * Turns a view's touch events into swipe and tap callbacks on a SwipeListener. A down event
 * records the anchor point that the following up event is measured from. It also clicks the view
 * when the point lands in the tap zone and outside every restricted area. On release, vertical
 * movement is tested before horizontal, and a movement short in both directions counts as a tap at
 * the anchor.
 */
package com.valnolio.inthegametv.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

class SwipeGestureListener(
    private val listener: SwipeListener,
    private val minDistance: Int = DEFAULT_SWIPE_MIN_DISTANCE
) : View.OnTouchListener {

    private var anchorX = 0f
    private var anchorY = 0f

    /**
     * Both ranges are closed, so a point on an edge counts as inside the area.
     */
    data class RestrictedArea(
        val xRange: ClosedFloatingPointRange<Float>,
        val yRange: ClosedFloatingPointRange<Float>
    )

    /**
     * An empty list from the listener gives true.
     */
    private fun isNotInRestrictedArea(x: Float, y: Float): Boolean {
        val restrictedAreas: MutableList<RestrictedArea> = listener.getRestrictedAreas()
        return restrictedAreas.none { restrictedArea: RestrictedArea ->
            x in restrictedArea.xRange && y in restrictedArea.yRange
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val tapAreaWidth = listener.getTapAreaWidth()
                val tapAreaHeight = listener.getTapAreaHeight()
                anchorX = event.x
                anchorY = event.y
                if (anchorX < tapAreaWidth && anchorY < tapAreaHeight && isNotInRestrictedArea(
                        anchorX, anchorY
                    )
                ) {
                    view.performClick()
                } else {
                    // Consuming the down event keeps this gesture's later events, including
                    // ACTION_UP, coming to this listener.
                    true
                }
            }
            MotionEvent.ACTION_UP -> {
                // Movement must exceed minDistance strictly, and vertical is checked first: with
                // the default 200, dx 300 and dy 250 counts as a vertical swipe.
                if (abs(event.y - anchorY) > minDistance) {  // handle vertical swipe
                    if (event.y > anchorY) {
                        listener.onSwipeDown()
                    } else {
                        listener.onSwipeUp()
                    }
                } else if (abs(event.x - anchorX) > minDistance) {  // horizontal swipe
                    if (event.x > anchorX) {
                        listener.onSwipeRight()
                    } else {
                        listener.onSwipeLeft()
                    }
                } else {
                    // The tap is judged by where the finger went down, not where it lifted.
                    val tapAreaWidth = listener.getTapAreaWidth()
                    val tapAreaHeight = listener.getTapAreaHeight()
                    if (anchorX < tapAreaWidth && anchorY < tapAreaHeight && isNotInRestrictedArea(
                            anchorX, anchorY
                        )
                    ) {
                        listener.onTap()
                    }
                }
                true
            }
            else -> {
                return true
            }
        }
    }

    companion object {
        const val DEFAULT_SWIPE_MIN_DISTANCE = 200
    }

}
