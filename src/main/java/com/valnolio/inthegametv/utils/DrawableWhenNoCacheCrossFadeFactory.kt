/*
 * Glide transition factory that fades drawables in over 100 ms only when they were fetched from a
 * remote source; loads from any other source appear at once with no animation.
 */
package com.valnolio.inthegametv.utils

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition
import com.bumptech.glide.request.transition.NoTransition
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory

class DrawableWhenNoCacheCrossFadeFactory : TransitionFactory<Drawable> {
    /**
     * A single instance is built once and shared by every remote load.
     */
    private val resourceTransition = DrawableCrossFadeTransition(100, false)
    override fun build(dataSource: DataSource, isFirstResource: Boolean): Transition<Drawable> =
        when (dataSource != DataSource.REMOTE) {
            true -> NoTransition()
            false -> resourceTransition
        }
}
