/*
 * Ticks every period ms on one daemon thread and hands each listener the realtime ms since the
 * previous tick. stop() cancels the schedule but keeps the executor for the next start(), while
 * destroy() also shuts it down and drops all listeners.
 */
package com.npaw.core.util

import android.os.SystemClock
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * Calls its listeners every [period] ms on its own thread, with the ms passed since the last tick,
 * from start() until stop() or destroy().
 */
class Timer(listener: TimerEventListener?, private val period: Long) {

    interface TimerEventListener {
        fun onTimerEvent(delta: Long)
    }

    /**
     * Copy-on-write so addTimerCallback can run from any thread while a tick is going through the
     * listeners.
     */
    private val listeners = CopyOnWriteArrayList<TimerEventListener>().apply { listener?.let { add(it) } }
    private var executor: ScheduledExecutorService? = null
    private var future: ScheduledFuture<*>? = null
    private var lastTick = 0L

    val isRunning: Boolean
        @Synchronized get() = future != null

    fun addTimerCallback(listener: TimerEventListener) {
        listeners.add(listener)
    }

    @Synchronized
    fun start() {
        // A second start() while running keeps the current schedule.
        if (future != null) return
        val scheduler = executor ?: Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "npaw-timer").apply { isDaemon = true }
        }.also { executor = it }
        lastTick = SystemClock.elapsedRealtime()
        // Fixed delay, not fixed rate: a slow listener pushes the next tick later, so delta can
        // exceed period.
        future = scheduler.scheduleWithFixedDelay({
            val now = SystemClock.elapsedRealtime()
            val delta = now - lastTick
            lastTick = now
            listeners.forEach {
                // Caught per listener, so one failing callback neither skips the rest nor, by
                // escaping the task, ends the schedule.
                try {
                    it.onTimerEvent(delta)
                } catch (e: Exception) {
                    com.npaw.shared.extensions.Log.core.error("Timer callback failed: ${e.message}")
                }
            }
        }, period, period, TimeUnit.MILLISECONDS)
    }

    @Synchronized
    fun stop() {
        // false lets a tick that is already running finish.
        future?.cancel(false)
        future = null
    }

    @Synchronized
    fun destroy() {
        stop()
        listeners.clear()
        executor?.shutdownNow()
        executor = null
    }
}
