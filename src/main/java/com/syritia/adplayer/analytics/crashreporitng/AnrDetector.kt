/*
 * Watches for a stalled main thread from its own background thread. A runnable posted to the main
 * looper counts each time it runs and reposts itself every frequencyMilli. After each sleep of the
 * same length, the thread compares that count with one and adds the shortfall to missedCount; once
 * the total reaches the threshold, it captures an AnrException holding the main thread. A separate
 * coroutine polls ActivityManager for a NOT_RESPONDING error state and reports the captured
 * exception, or a fresh one, through CrashesHandler, at most once because reported is only ever
 * set to true.
 */
package com.syritia.adplayer.analytics.crashreporitng

import android.app.ActivityManager
import android.content.Context
import android.os.Debug
import android.os.Handler
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.crashreporting.AnrException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class AnrDetector(
    private val context: Context,
    private val frequencyMilli: Long
) : Thread() {

    private var systemAnrDialogDetectingJob: Job? = null
    @Volatile
    private var anrException: AnrException? = null

    /**
     * runsCount counts runner executions since the last check. missedCount accumulates shortfalls
     * across checks and drops to zero when a check sees exactly one run.
     */
    private var runsCount = AtomicInteger(0)
    private var missedCount = AtomicInteger(0)
    /**
     * Set once a report is sent or a debugger is seen, and never cleared here, so later stalls are
     * neither captured nor reported.
     */
    private val reported = AtomicBoolean(false)

    /**
     * Executes on the main thread, so while the main looper is blocked the count stays at zero.
     */
    private val runner = Runnable {
        runsCount.incrementAndGet()
        schedule()
    }

    private val uiHandler = Handler(context.mainLooper)


    init {
        name = "AdPlayerAnrDetector"
    }

    private fun schedule() {
        // Reposting stops once this thread has ended, because isAlive is false then.
        if (isAlive) uiHandler.postDelayed(runner, frequencyMilli)
    }

    override fun run() {
        log(TAG, "run() called")
        try {
            // The first call runs directly on this thread, so the first interval already counts
            // one run, and it schedules the repeating post.
            runner.run()
            startMonitoringSystemAnrDialog()
            while (!isInterrupted) {
                try {
                    sleep(frequencyMilli)
                } catch (e: InterruptedException) {
                    currentThread().interrupt()
                    break
                }

                // Example: with no run in an interval, missed is 1 and missedCount grows by one
                // per check, so with a threshold of 3 the stack trace is captured on the third
                // silent interval in a row. Two runs give missed of -1, which also takes the else
                // branch and lowers the total.
                val missed = (1 - runsCount.get())
                val missedTimeout = if (missed == 0) {
                    missedCount.set(0)
                    0
                } else {
                    missedCount.addAndGet(missed)
                }
                // Only the snapshot is stored here; reporting waits until the system flags a
                // process as not responding.
                if (missedTimeout >= COLLECT_STACKTRACE_AFTER_SECONDS && !reported.get()) {
                    log(TAG, "run: capturing main thread stacktrace")
                    val mainThread = uiHandler.looper.thread
                    anrException = AnrException(mainThread, "AD")
                }

                runsCount.set(0)
            }
            log(TAG, "run: interrupted")
            systemAnrDialogDetectingJob?.cancel()
        } catch (e: Throwable) {
            log(TAG, "run: exception: ${e.message}", e)
            systemAnrDialogDetectingJob?.cancel()
            val analytics = lock.withLock {
                try {
                    di.getOrNull<Analytics>()
                } catch (e: Throwable) {
                    null
                }
            }
            analytics?.also {
                val msg = e.message
                it.onAnalyticsEvent(AnalyticsEvent.Error("ErrorInAnrDetector", msg))
            }
        }
    }

    private fun startMonitoringSystemAnrDialog() {
        // Launched in GlobalScope on Dispatchers.Default, so it lives until run() cancels it
        // rather than with any component.
        systemAnrDialogDetectingJob = GlobalScope.launch(Dispatchers.Default) {
            try {
                while (isActive) {
                    delay(frequencyMilli)
                    if (reported.get()) {
                        continue
                    }

                    // Under a debugger a stall is expected, so it is marked reported and nothing
                    // is sent.
                    if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
                        log(
                            TAG,
                            "An ANR was detected but ignored because the debugger is connected."
                        )
                        reported.set(true)
                        continue
                    }

                    (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
                        ?.processesInErrorState
                        ?.forEach {
                            if (it.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                                log(TAG, "An ANR was detected!")
                                val e =
                                    anrException ?: AnrException(context.mainLooper.thread, "AD")
                                CrashesHandler.report(e)
                                reported.set(true)
                            }
                        }
                }
            } catch (e: Throwable) {
                log(TAG, "startMonitoringSystemAnrDialog: exception: ${e.message}", e)
                val analytics = lock.withLock {
                    try {
                        di.getOrNull<Analytics>()
                    } catch (e: Throwable) {
                        null
                    }
                }
                analytics?.also { analytics ->
                    val msg = e.message
                    analytics.onAnalyticsEvent(
                        AnalyticsEvent.Error(
                            "FailedToStartMonitoringAnrs",
                            msg
                        )
                    )
                }
            }
        }
    }

    companion object {
        private const val INSPECT_EVERY_RUNS = 1
        private const val COLLECT_STACKTRACE_AFTER_SECONDS = 3
        private val TAG = AnrDetector::class.simpleName + "(${hashCode()})"
    }
}
