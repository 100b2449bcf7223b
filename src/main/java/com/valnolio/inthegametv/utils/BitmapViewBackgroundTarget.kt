/*
 * Glide target that sets a loaded bitmap as the view's background, wrapping it with the view's
 * resources; nothing is set when the view is null.
 */
package com.valnolio.inthegametv.utils

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.transition.Transition

class BitmapViewBackgroundTarget(view: View) : ViewBackgroundTarget<Bitmap>(view) {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val drawable: Drawable = BitmapDrawable(view?.resources, resource)
        view?.background = drawable
    }
}
