/*
 * Runs a simpler ANR check on its own thread at a fixed two-second interval. Each pass adds the
 * interval to tick and, only when tick was zero, posts a ticker to the main looper that zeroes
 * tick and clears reported. If tick is still nonzero after the sleep, the main thread has not run
 * the ticker yet. In that case it asks ActivityManager for processes in the NOT_RESPONDING state
 * and reports an AnrException through CrashesHandler, and reported stops repeats until the ticker
 * runs again.
 */
package com.syritia.adplayer.analytics.crashreporitng

import android.app.ActivityManager
import android.content.Context
import android.os.Debug
import android.os.Handler
import com.syritia.adplayermp.platform.log
import com.syritia.crashreporting.AnrException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Monitors UI thread for "Application Not Responding" (ANR) dialog
 */
internal class AnrWatchDog constructor(private val context: Context) : Thread() {

    private val TAG = "${AnrWatchDog::class.simpleName}"
    private val timeoutIntervalMillis = 2_000L
    private val tick = AtomicLong(0)
    private val reported = AtomicBoolean(false)

    private val uiHandler = Handler(context.mainLooper)

    /**
     * Runs on the main thread. Its execution marks the main thread as responsive and re-arms
     * reporting.
     */
    private val ticker = Runnable {
        tick.set(0)
        reported.set(false)
    }

    init {
        name = "AdPlayerAnrWatchDog"
    }

    override fun run() {
        try {
            var timeoutInterval = timeoutIntervalMillis
            while (!isInterrupted) {
                // Posting only when tick is zero keeps at most one ticker pending. While the main
                // thread is blocked, tick keeps growing, as in 2000, 4000, 6000 ms.
                val needPost: Boolean = tick.get() == 0L
                tick.addAndGet(timeoutInterval)
                if (needPost) {
                    uiHandler.post(ticker)
                }

                try {
                    sleep(timeoutInterval)
                } catch (e: InterruptedException) {
                    currentThread().interrupt()
                    // Interruption restores the flag and ends the thread.
                    return
                }
                if (tick.get() != 0L && !reported.get()) {
                    // Under a debugger a stall is expected, so it is marked reported and skipped.
                    if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
                        log(TAG, "An ANR was detected but ignored because the debugger is connected.")
                        reported.set(true)
                        continue
                    }

                    (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
                        ?.processesInErrorState
                        ?.forEach {
                            if (it.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                                log(TAG, "An ANR was detected!")
                                val mainThread = uiHandler.looper.thread
                                val errInfo = AnrException(mainThread, "AWD")
                                CrashesHandler.report(errInfo)
                                timeoutInterval = timeoutIntervalMillis
                                reported.set(true)
                            }

                        }
                }
            }
        } catch (e: Throwable) {
            // Any error ends the watchdog; it is only logged.
            log(TAG, "AnrWatchDog failed", e)
        }
    }
}
