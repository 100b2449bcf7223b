package com.syritia.adplayer.debug

import android.os.Handler
import android.os.Looper
import android.view.View
import com.syritia.adplayermp.platform.logw
import java.lang.ref.WeakReference

/**
 * Warns in the log when a view that should be let go (a detached placement) is still held a while
 * later.
 */
internal object LeakDetection {
    private const val RETENTION_CHECK_DELAY_MILLI = 10_000L

    fun trackViewRetention(view: View, reason: String) {
        val ref = WeakReference(view)
        Handler(Looper.getMainLooper()).postDelayed({
            val retained = ref.get()
            if (retained != null && !retained.isAttachedToWindow) {
                logw("LeakDetection", "view ${retained::class.simpleName} still retained: $reason")
            }
        }, RETENTION_CHECK_DELAY_MILLI)
    }
}
