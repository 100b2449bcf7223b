package com.npaw.core.util

import android.os.SystemClock

/**
 * Measures a duration in ms: from start() to stop(), or to now while running, plus [offset].
 */
class Chrono {
    @Volatile var startTime: Long? = null
    @Volatile var stopTime: Long? = null
    @Volatile var offset: Long = 0L

    fun start() {
        startTime = now
        stopTime = null
    }

    /** Stops the chrono and returns its duration. */
    fun stop(): Long {
        stopTime = now
        return getDeltaTime(false)
    }

    /** The duration so far, -1 when not started; with [stop] the chrono is stopped too. */
    fun getDeltaTime(stop: Boolean = true): Long {
        val start = startTime ?: return -1L
        val end = stopTime ?: now.also { if (stop) stopTime = it }
        return end - start + offset
    }

    fun reset() {
        startTime = null
        stopTime = null
        offset = 0L
    }

    companion object {
        val now: Long
            get() = SystemClock.elapsedRealtime()
    }
}
