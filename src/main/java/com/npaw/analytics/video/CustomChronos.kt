package com.npaw.analytics.video

import com.npaw.core.util.Chrono
import java.util.concurrent.ConcurrentHashMap

/**
 * Manages multiple named custom chronos/timers.
 *
 * **Dependencies:** [Chrono].
 */
internal open class CustomChronos {

    private val chronosMap = ConcurrentHashMap<String, Chrono>()

    /**
     * Removes all tracked chronos.
     */
    fun reset() {
        chronosMap.clear()
    }

    /**
     * Starts or resumes the chrono identified by [name].
     * Creates the chrono if it doesn't exist yet.
     * Does nothing if [name] is empty.
     */
    fun start(name: String) {
        if (name.isEmpty()) return
        val newChrono = Chrono()
        // putIfAbsent returns the chrono already stored, if any, so concurrent start calls for one
        // name share a single chrono. The fresh one is only kept when this call wins the insert.
        val chrono = chronosMap.putIfAbsent(name, newChrono) ?: newChrono
        synchronized(chrono) { chrono.start() }
    }

    /**
     * Stops the chrono identified by [name], freezing its accumulated time.
     * Has no effect if no chrono with that name exists.
     * Does nothing if [name] is empty.
     */
    fun stop(name: String) {
        if (name.isEmpty()) return
        val chrono = chronosMap[name] ?: return
        synchronized(chrono) { chrono.stop() }
    }

    /**
     * Sets a fixed duration for the chrono identified by [name] in milliseconds.
     * Creates a new chrono item with the given duration instead of using accumulated time.
     * Does nothing if [name] is empty or [durationMs] is not greater than zero.
     */
    fun setDuration(name: String, durationMs: Int) {
        if (name.isEmpty() || durationMs <= 0) return
        // Replaces any existing chrono under this name, so time it had accumulated is discarded
        // rather than added to.
        chronosMap[name] = Chrono().apply {
            synchronized(this) {
                start()
                // The offset is set from what stop() reports for the brief start/stop run, so the
                // stored chrono reflects durationMs rather than that real elapsed time.
                offset = durationMs - stop()
            }
        }
    }

    /**
     * Removes the chrono identified by [name] from tracking.
     * Does nothing if [name] is empty.
     */
    fun remove(name: String) {
        if (name.isEmpty()) return
        chronosMap.remove(name)
    }

    /**
     * Returns a snapshot of all tracked chronos as a map of name → elapsed time in milliseconds.
     * Returns an empty map if no chronos are tracked.
     *
     * The returned values are guaranteed to be non-negative.
     */
    fun getPayload(): Map<String, Long> {
        if (chronosMap.isEmpty()) return emptyMap()
        return buildMap {
            chronosMap.forEach { (key, chrono) ->
                val elapsed = synchronized(chrono) { chrono.getDeltaTime(false) }
                // Negative deltas are clamped to 0 so the payload never reports a negative
                // duration.
                put(key, elapsed.coerceAtLeast(0))
            }
        }
    }
}
