/*
 * Builds Picture-in-Picture parameters for the Activity with a fixed 16:9 ratio, adding a source
 * rect hint from the player view's window bounds when it is laid out. Calling snapshotSourceRect
 * stores the bounds for the next params build, which consumes that snapshot.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.app.Activity
import android.app.PictureInPictureParams
import android.graphics.Rect
import android.util.Rational
import android.view.View

class VelbeVelPip(
    private val activity: Activity,
    private val playerView: View? = null
) {

    private var snapshotRect: Rect? = null

    private fun getSourceRectHint(): Rect? {
        val view = playerView ?: return null
        // Detached or unmeasured views give no hint at all rather than an empty rect.
        if (!view.isAttachedToWindow || view.width == 0 || view.height == 0) return null
        val location = IntArray(2)
        // Example: a 1080x608 view at window position (0,200) yields Rect(0,200,1080,808).
        view.getLocationInWindow(location)
        return Rect(
            location[0], location[1],
            location[0] + view.width, location[1] + view.height
        )
    }

    fun snapshotSourceRect() {
        snapshotRect = getSourceRectHint()
    }

    private fun buildPipParams(): PictureInPictureParams {
        val builder = PictureInPictureParams.Builder()
            .setAspectRatio(Rational(16, 9))

        // A stored snapshot is used once, then cleared
        val rect = snapshotRect ?: getSourceRectHint()
        // Cleared so a snapshot serves one build only; later builds measure the view again.
        snapshotRect = null
        if (rect != null) {
            builder.setSourceRectHint(rect)
        }

        return builder.build()
    }

    fun enterPictureInPictureMode() {
        activity.enterPictureInPictureMode(buildPipParams())
    }

    /**
     * Builds fresh PiP params with a 16:9 aspect ratio and the current source rect hint.
     */
    fun updatePipParams(): PictureInPictureParams {
        return buildPipParams()
    }

    fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {}
}
