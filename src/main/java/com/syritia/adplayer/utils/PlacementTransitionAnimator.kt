/*
 * Animates a rectangle from a starting rect to the bounds of a destination placement's view,
 * measured relative to a root view. It does this with four int animators, one per edge, played
 * together in one AnimatorSet. On each frame, once all four edges have a new value, the combined
 * rect goes to the callback set by doOnUpdate. The destination is then measured again, and if it
 * has moved by more than destUpdateDelta, every edge is retargeted from its current value. A lock
 * guards that per-frame step and the destination swaps made by updateDestinationPlacement.
 */
package com.syritia.adplayer.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.animation.doOnEnd
import com.syritia.adplayer.placements.PlayerPlacement
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.platform.log
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.abs

/**
 * Runs animation transforming position/size from [sourceRect] rectangle (in root view coords)
 * to specified placement view. During animation the destination placement is monitored for changes
 * in position/size; [viewOf] finds the view that shows a placement.
 */
internal class PlacementTransitionAnimator(
    sourceRect: Rect,
    internal var destPlacement: PlayerPlacement,
    private var rootView: ViewGroup,
    private val destUpdateDelta: Int,
    private val viewOf: (PlayerPlacement) -> View,
    duration: Long
) {
    /**
     * Last measured destination edges. This rect is empty when the animators below are built, so
     * they start with targets of 0 and only get their real targets in init.
     */
    private val destRect = Rect()
    private val intermediateDestRect = Rect()
    /**
     * One rect is reused for every report, so a callback that keeps the Rect will see it
     * overwritten on the next frame.
     */
    private val updateReportRect = Rect()

    private var updateAction: ((Rect) -> Unit)? = null

    private val leftAnimator = ObjectAnimator.ofInt(sourceRect.left, destRect.left)
    private val topAnimator = ObjectAnimator.ofInt(sourceRect.top, destRect.top)
    private val rightAnimator = ObjectAnimator.ofInt(sourceRect.right, destRect.right)
    private val bottomAnimator = ObjectAnimator.ofInt(sourceRect.bottom, destRect.bottom)
    private val animators = listOf(leftAnimator, topAnimator, bottomAnimator, rightAnimator)
    private val animatorSet = AnimatorSet()
    /**
     * Counts the edges still to update in the current frame and is reset to 4 after each report,
     * so one report fires per four updates; for example, updates to left, top, bottom and right
     * take it to 3, 2, 1 and then 0, which triggers the report.
     */
    private val updateCounter = AtomicInteger(animators.size)
    private val lock = ReentrantLock()

    init {
        viewOf(destPlacement).getDrawingRectRelative(destRect, rootView)

        leftAnimator.setIntValues(sourceRect.left, destRect.left)
        topAnimator.setIntValues(sourceRect.top, destRect.top)
        rightAnimator.setIntValues(sourceRect.right, destRect.right)
        bottomAnimator.setIntValues(sourceRect.bottom, destRect.bottom)

        animatorSet.duration = duration
        animatorSet.interpolator = AccelerateDecelerateInterpolator()
        animators.forEach {
            it.addUpdateListener {
                lock.withLock {
                    if (updateCounter.decrementAndGet() == 0) {
                        reportUpdate()
                        // The check runs after the report, so a retarget only changes the values
                        // of later frames.
                        checkIfDestMoved()
                    }
                }
            }
        }
    }

    private fun reportUpdate() {
        updateReportRect.set(
            leftAnimator.animatedValue as Int, topAnimator.animatedValue as Int,
            rightAnimator.animatedValue as Int, bottomAnimator.animatedValue as Int
        )
        updateAction?.let { it(updateReportRect) }

        updateCounter.set(animators.size)
    }

    fun doOnUpdate(action: (Rect) -> Unit) {
        updateAction = action
    }

    fun doOnEnd(action: () -> Unit) {
        animatorSet.doOnEnd { action() }
    }

    fun start() {
        animatorSet.playTogether(animators)
        animatorSet.start()
    }

    fun cancel() {
        animatorSet.cancel()
    }

    /**
     * Uses the same lock as the per-frame check, so a check never pairs a new placement with the
     * old root. destRect is kept, so the next frame compares the new view against the old target
     * and retargets if any edge differs by more than the delta.
     */
    fun updateDestinationPlacement(newPlacement: PlayerPlacement, newRoot: ViewGroup) {
        lock.withLock {
            destPlacement = newPlacement
            rootView = newRoot
        }
    }

    private fun checkIfDestMoved() {
        try {
            viewOf(destPlacement).getDrawingRectRelative(intermediateDestRect, rootView)
            // Retargets only when some edge moved by more than destUpdateDelta; with a delta of 4
            // and a target left of 100, a new left of 103 is ignored while 106 triggers a
            // retarget.
            if ((abs(destRect.left - intermediateDestRect.left) > destUpdateDelta) ||
                (abs(destRect.top - intermediateDestRect.top) > destUpdateDelta) ||
                (abs(destRect.right - intermediateDestRect.right) > destUpdateDelta) ||
                (abs(destRect.bottom - intermediateDestRect.bottom) > destUpdateDelta)
            ) {
                log(
                    TAG,
                    "animation destination updated to $intermediateDestRect (from $destRect)"
                )
                // Each edge restarts from its value at this frame, not from sourceRect, so the
                // rect does not jump back to the start.
                leftAnimator.setIntValues(
                    leftAnimator.animatedValue as Int,
                    intermediateDestRect.left
                )
                topAnimator.setIntValues(
                    topAnimator.animatedValue as Int,
                    intermediateDestRect.top
                )
                rightAnimator.setIntValues(
                    rightAnimator.animatedValue as Int,
                    intermediateDestRect.right
                )
                bottomAnimator.setIntValues(
                    bottomAnimator.animatedValue as Int,
                    intermediateDestRect.bottom
                )

                // Later frames compare against this new target, so small shifts that stay under
                // the delta add up until they exceed it.
                destRect.set(intermediateDestRect)
            }
        } catch (e: Throwable) {
            // The error is logged and swallowed, so a failed measurement leaves the current
            // targets in place and the animation keeps running.
            loge(TAG, "failed to check if destination moved: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "playerAnimation"
    }
}
