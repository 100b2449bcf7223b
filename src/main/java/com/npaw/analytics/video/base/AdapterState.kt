/*
 * Keeps an adapter's playback state as six atomic flags, read through the live View, and five
 * chronos that time join, total, pause, seek and buffer. BaseAdapter flips the flags with
 * getAndSet in its fire methods. On stop it resets both, the flags before the listeners run and
 * the chronos after.
 */
package com.npaw.analytics.video.base

import com.npaw.core.util.Chrono
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The playback state of an adapter; [View] reads it.
 */
class AdapterFlags {
    val isInitialized = AtomicBoolean(false)
    val isStarted = AtomicBoolean(false)
    val isJoined = AtomicBoolean(false)
    val isPaused = AtomicBoolean(false)
    val isSeeking = AtomicBoolean(false)
    val isBuffering = AtomicBoolean(false)

    fun reset() {
        listOf(isInitialized, isStarted, isJoined, isPaused, isSeeking, isBuffering).forEach { it.set(false) }
    }

    /**
     * Each getter reads its atomic at call time, so one View serves for the adapter's whole life.
     */
    inner class View {
        val isInitialized: Boolean get() = this@AdapterFlags.isInitialized.get()
        val isStarted: Boolean get() = this@AdapterFlags.isStarted.get()
        val isJoined: Boolean get() = this@AdapterFlags.isJoined.get()
        val isPaused: Boolean get() = this@AdapterFlags.isPaused.get()
        val isSeeking: Boolean get() = this@AdapterFlags.isSeeking.get()
        val isBuffering: Boolean get() = this@AdapterFlags.isBuffering.get()
    }
}

/**
 * The chronos of an adapter: join (start to join), total (since start), pause, seek and buffer.
 */
class AdapterChronos {
    val join = Chrono()
    val total = Chrono()
    val pause = Chrono()
    val seek = Chrono()
    val buffer = Chrono()

    /**
     * All five chronos are reset together, and BaseAdapter does this only after the stop listeners
     * have run.
     */
    fun reset() {
        listOf(join, total, pause, seek, buffer).forEach { it.reset() }
    }
}
