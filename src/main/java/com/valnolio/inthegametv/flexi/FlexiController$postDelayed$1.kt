/*
 * Counts down in 10 ms steps, reporting remaining and total time, then runs the block on Main if
 * still active, and clears delayedJob.
 */
package com.valnolio.inthegametv.flexi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.postDelayedTimer(
    timeMillis: Long,
    controller: FlexiController,
    block: () -> Unit
) {
        var timer = timeMillis
        while (timer > 0) {
            controller.updateTimer(timer, timeMillis)
            delay(10L)
            // For 25 ms it reports 25, 15 and 5, then stops at -5.
            timer = timer.minus(10)
        }

        if (isActive) {
            withContext(Dispatchers.Main) {
                runPostedBlock(block)
            }
        }

        controller.delayedJob = null
}
