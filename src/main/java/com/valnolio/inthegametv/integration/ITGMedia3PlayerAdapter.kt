/*
 * Connects a Media3 PlayerView to the adapter contract. The view is held weakly. On devices that
 * DeviceUtils.isMobile accepts, the view's controller visibility changes reach the delegate, and
 * release replaces that listener with an empty one. setVideoFitMode saves the current resize mode
 * before switching to fit or fill, and restoreVideoFitMode reapplies the saved mode.
 */
package com.valnolio.inthegametv.integration

import android.view.View
import androidx.media3.common.Player
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import java.lang.ref.WeakReference
import com.valnolio.inthegametv.utils.DeviceUtils

class ITGMedia3PlayerAdapter(
    playerView: PlayerView?,
    delegate: WeakReference<ITGBasePlayerAdapterDelegate?> = WeakReference(null)
) : ITGBaseMedia3PlayerAdapter(delegate),
    Player.Listener {

    private var visibilityListener: PlayerView.ControllerVisibilityListener? = null

    private val playerView = WeakReference(playerView)

    /**
     * False when the view has been collected.
     */
    override val isControllerFullyVisible: Boolean
        get() = playerView.get()?.isControllerFullyVisible ?: false

    /**
     * Null until setVideoFitMode runs with a live view, so restoring earlier is a no-op. Each call
     * overwrites it: fill and then fit saves RESIZE_MODE_FILL.
     */
    private var prevResizeMode: Int? = null

    init {
        this.apply {
            playerView?.let {
                if (DeviceUtils.isMobile(it.context)) {
                    // Installed only on mobile, so other devices never get
                    // onControlsVisibilityChanged from this adapter.
                    this.visibilityListener =
                        PlayerView.ControllerVisibilityListener { visibility ->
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
                // The empty listener stops the view from forwarding further visibility changes to
                // the delegate.
                it.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { })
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
