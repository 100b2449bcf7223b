package am.mediastre.mediastreamplatformsdkandroid

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Glide target that sets a Bitmap directly onto exo_shutter background.
 * onResourceReady runs on the main thread — safe to touch View directly.
 */
internal class VelbeVelBackgroundTarget(
    width: Int,
    height: Int,
    private val exoShutter: View,
    private val ctx: Context
) : CustomTarget<Bitmap>(width, height) {

    /**
     * Each loaded bitmap replaces the shutter's background. The width and height given to this
     * target are the size requested from Glide.
     */
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        exoShutter.background = BitmapDrawable(ctx.resources, resource)
    }

    /**
     * When Glide clears the request, the background switches to the placeholder, because the
     * loaded bitmap goes back to Glide's pool.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        exoShutter.background = placeholder
    }
}
