package com.npaw.analytics.video

import com.npaw.core.util.Chrono

/**
 * The chronos of a video view: [init] runs from the view's init to its start or join.
 */
class VideoChronos {
    val init = Chrono()

    fun reset() {
        init.reset()
    }
}
