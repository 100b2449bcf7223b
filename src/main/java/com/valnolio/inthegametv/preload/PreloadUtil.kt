/*
 * Waits at most duration milliseconds, 3000 by default, for an activity's prefetched images to
 * load, and then returns either way.
 */
package com.valnolio.inthegametv.preload

import android.content.Context

import com.valnolio.inthegametv.domain.model.IActivity
import com.valnolio.inthegametv.utils.ImageUtils
import com.valnolio.inthegametv.utils.Logger

import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeoutOrNull

object PreloadUtil {
    suspend fun waitOnReady(context: Context, activity: IActivity, duration: Long = 3_000) {
        Logger.d("WaitOnReady", "start waitOnReady $activity")
        // On timeout, withTimeoutOrNull stops the wait and returns null, which is ignored.
        withTimeoutOrNull(duration) {
            activity.prefetchResources { ImageUtils.loadBiImageSuspend(context, it) }
                .awaitAll()
        }
        Logger.d("WaitOnReady", "done waitOnReady $activity")
    }
}
