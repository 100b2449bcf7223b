/*
 * Glide target base that shows results as a view's background. A failed load leaves the view
 * unchanged, and clearing sets the placeholder as the background.
 */
package com.valnolio.inthegametv.utils

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomViewTarget

abstract class ViewBackgroundTarget<Z>(view: View) : CustomViewTarget<View, Z>(view) {

    override fun onLoadFailed(errorDrawable: Drawable?) {}

    override fun onResourceCleared(placeholder: Drawable?) {
        view!!.background = placeholder
    }
}
