/*
 * Supplies the Media3 base adapter with its video view and controller state. The view is held
 * weakly, so videoView turns null once the view is collected, and the controller is never reported
 * as fully visible.
 */
package com.valnolio.inthegametv.integration

import android.view.View
import java.lang.ref.WeakReference

class ITGMedia3LeanbackPlayerAdapter(
    playerView: View?,
    delegate: WeakReference<ITGBasePlayerAdapterDelegate?> = WeakReference(null)
) : ITGBaseMedia3PlayerAdapter(delegate) {

    private val playerView = WeakReference(playerView)

    override val videoView: View?
        get() = playerView.get()

    override val isControllerFullyVisible: Boolean
        get() = false
}
