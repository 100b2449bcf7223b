/*
 * Connects a StyledPlayerView to the adapter contract. The view is held weakly. On devices that
 * DeviceUtils.isMobile accepts, the view's controller visibility changes are forwarded to the
 * delegate, and release swaps in an empty listener so the view stops calling this adapter.
 * setVideoFitMode and restoreVideoFitMode switch the view's resize mode and later put the saved
 * one back.
 */
package com.valnolio.inthegametv.integration

import android.view.View
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import java.lang.ref.WeakReference
import com.valnolio.inthegametv.utils.DeviceUtils

class ITGExoPlayerAdapter(
    playerView: StyledPlayerView?,
    delegate: WeakReference<ITGBasePlayerAdapterDelegate?> = WeakReference(null)
) : ITGBaseExoPlayerAdapter(delegate),
    Player.Listener {

    private var visibilityListener: StyledPlayerView.ControllerVisibilityListener? = null

    private val playerView = WeakReference(playerView)

    override val isControllerFullyVisible: Boolean
        get() = playerView.get()?.isControllerFullyVisible ?: false

    /**
     * Stays null until the first setVideoFitMode with a live view, so restoreVideoFitMode does
     * nothing before that. Each call overwrites it: calling fit and then fill saves
     * RESIZE_MODE_FIT, not the mode in use before either call.
     */
    private var prevResizeMode: Int? = null

    init {
        this.apply {
            playerView?.let {
                if (DeviceUtils.isMobile(it.context)) {
                    // The listener is only installed on mobile, so on other devices
                    // onControlsVisibilityChanged is never sent from here.
                    this.visibilityListener =
                        StyledPlayerView.ControllerVisibilityListener { visibility ->
                            this.delegate.get()?.onControlsVisibilityChanged(visibility == View.VISIBLE)
                        }
                    it.setControllerVisibilityListener(this.visibilityListener)
                }
            }
        }
    }

    override val videoView: View?
        get() = playerView.get()

    override fun release() {
        super.release()
        playerView.get()?.let {
            if (DeviceUtils.isMobile(it.context)) {
                // An empty listener replaces the forwarding one, so later controller changes reach
                // nothing.
                it.setControllerVisibilityListener(
                    StyledPlayerView.ControllerVisibilityListener { })
            }
        }
    }

    override fun restoreVideoFitMode() {
        prevResizeMode?.let {
            playerView.get()?.resizeMode = it
        }
    }

    override fun setVideoFitMode(fit: Boolean) {
        playerView.get()?.let { playerView ->
            prevResizeMode = playerView.resizeMode
            playerView.resizeMode = if (fit) {
                AspectRatioFrameLayout.RESIZE_MODE_FIT
            } else {
                AspectRatioFrameLayout.RESIZE_MODE_FILL
            }
        }
    }
}
