/*
 * Tracks focus for an overlay over a player screen view. A global focus listener records the newly
 * focused view and sets focusBlockState. In AUTO mode, checkBlockUnblock re-evaluates from that
 * view's visibility, alpha and translation through its ancestors. Focus in any autoBlockDisregard
 * view makes checkBlockUnblock return UNBLOCKED.
 */
package com.valnolio.inthegametv.integration

import android.view.View
import com.valnolio.inthegametv.ITGOverlayView
import com.valnolio.inthegametv.utils.ViewUtils.locationOnScreenX
import com.valnolio.inthegametv.utils.ViewUtils.locationOnScreenY
import com.valnolio.inthegametv.utils.isViewContains
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class AutoBlockManager(
    private val overlay: ITGOverlayView,
    private val playerScreenView: View
) {
    /**
     * Once the referenced view is cleared, checkBlockUnblock treats the missing view as needing a
     * block.
     */
    private var lastFocusView: WeakReference<View?> = WeakReference(null)
    enum class FocusBlockState {
        BLOCKED,
        UNBLOCKED,
        NEEDS_CHECK
    }
    init {
        overlay.viewTreeObserver.addOnGlobalFocusChangeListener { _, newFocus ->
            lastFocusView = WeakReference(newFocus)

            overlay.run {
                val focusInVideoViewHierarchy = findVideoViewFocus()
                val overlayHasFocus = if (focusInVideoViewHierarchy == null) findFocus() else null
                val playerHasFocus =
                    if (focusInVideoViewHierarchy == null) playerScreenView.findFocus() else focusInVideoViewHierarchy

                // No focus, or overlay focus when findVideoViewFocus is null, unblocks; focus in
                // neither the video hierarchy nor the player blocks; anything else needs a check.
                this@AutoBlockManager.focusBlockState = when {
                    newFocus == null -> FocusBlockState.UNBLOCKED
                    overlayHasFocus != null -> FocusBlockState.UNBLOCKED
                    playerHasFocus == null -> FocusBlockState.BLOCKED
                    else -> FocusBlockState.NEEDS_CHECK
                }
            }
        }
    }

    internal var focusBlockState: FocusBlockState = FocusBlockState.UNBLOCKED

    internal var autoBlockDisregard: List<View> = emptyList()

    internal var autoBlockMode = ITGOverlayView.AutoBlockMode.DISABLED

    /**
     * Blocks only in AUTO mode, when the last focused view is gone or fully visible and no
     * disregarded view holds focus.
     */
    fun checkBlockUnblock(): FocusBlockState = when (autoBlockMode) {
        ITGOverlayView.AutoBlockMode.AUTO -> {
            val needBlock = lastFocusView.get()?.let {
                it.checkViewFullVisibility(playerScreenView)
            } ?: true
            if (needBlock && autoBlockDisregard.all { it.findFocus() == null }) {
                FocusBlockState.BLOCKED
            } else {
                FocusBlockState.UNBLOCKED
            }
        }
        else -> FocusBlockState.UNBLOCKED
    }

    companion object {
        data class LayersData(val isVisible: Boolean, val alpha: Float, val translationX: Float, val translationY: Float)

         /**
          * Requires the view and every ancestor to be VISIBLE and the product of their alphas to
          * be nonzero, e.g. 0.5 × 0 fails.
          */
         fun View.checkViewFullVisibility(screenContainer: View): Boolean {
            var view = this
            val data = calculateLayersData(view)

            return data.isVisible && data.alpha != 0f && isPartOfVisibleArea(screenContainer, data)
        }

        private fun View.isPartOfVisibleArea(screenContainer: View, data: LayersData): Boolean {
            var view = this

            // If the summed translation is nonzero, the view's locationOnScreenX/Y shifted by it,
            // e.g. 100 + 40 = 140, must lie inside screenContainer.
            if (data.translationX == 0f && data.translationY == 0f) return true

            val resX = (view.locationOnScreenX() + data.translationX).roundToInt()
            val resY = (view.locationOnScreenY() + data.translationY).roundToInt()

            return screenContainer.isViewContains(resX, resY)
        }

        /**
         * Walks up while the parent is a View, multiplying alphas and adding translations;
         * visibility stays false once any ancestor is not VISIBLE.
         */
        private fun calculateLayersData(view: View): LayersData {
            var view = view
            var alpha = view.alpha
            var translationX = view.translationX
            var translationY = view.translationY
            var isVisible = view.visibility == View.VISIBLE
            while (view.parent is View) {
                view = view.parent as View
                if (isVisible) {
                    isVisible = view.visibility == View.VISIBLE
                }
                alpha *= view.alpha
                translationY += view.translationY
                translationX += view.translationX
            }
            return LayersData(isVisible, alpha, translationX, translationY)
        }
    }
}
