/*
 * Logs how long the steps of tags and placements take. The recorder hands out one trace per tag id
 * or placement id and keeps it in a map, so later calls for the same id get the same trace and its
 * start time. Each event logs the milliseconds since that trace's start. init registers the
 * implementation as the DI singleton.
 */
package com.syritia.adplayer.performance

import android.os.SystemClock
import com.syritia.adplayermp.PlacementId
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.debugbridge.performance.PlacementEvent
import com.syritia.debugbridge.performance.TagEvent

/**
 * The steps of one tag or placement, each with the time since the trace started.
 */
internal class PerformanceTrace<E>(private val name: String) {
    /**
     * Set when the trace is made, so events logged before start measure from creation; start
     * resets it.
     */
    private var startRealTimeMilli = SystemClock.elapsedRealtime()

    fun start() {
        startRealTimeMilli = SystemClock.elapsedRealtime()
        log(PerformanceRecorder.TAG, "$name started")
    }

    fun event(event: E) {
        log(PerformanceRecorder.TAG, "$name: $event after ${SystemClock.elapsedRealtime() - startRealTimeMilli} ms")
    }
}

/**
 * Writes to the SDK's log how long the steps of tags and placements take.
 */
internal interface PerformanceRecorder : DiProvidable {
    fun traceTag(tagId: String): PerformanceTrace<TagEvent>

    /**
     * Goes through the string overload, so a TagId and its string value share one trace.
     */
    fun traceTag(tagId: TagId): PerformanceTrace<TagEvent> = traceTag(tagId.value)

    fun tracePlacement(placementId: PlacementId): PerformanceTrace<PlacementEvent>

    fun info(message: String)

    companion object {
        internal const val TAG = "PerformanceRecorder"

        fun init() {
            lock.lock { di.registerSingleton(PerformanceRecorder::class, null) { PerformanceRecorderImpl() } }
        }
    }
}

private class PerformanceRecorderImpl : PerformanceRecorder {
    private val tagTraces = mutableMapOf<String, PerformanceTrace<TagEvent>>()
    private val placementTraces = mutableMapOf<PlacementId, PerformanceTrace<PlacementEvent>>()

    /**
     * Synchronized so that two threads asking for the same new id get one trace. Traces are never
     * removed, so each id keeps its trace for the recorder's life.
     */
    @Synchronized
    override fun traceTag(tagId: String) = tagTraces.getOrPut(tagId) { PerformanceTrace("tag $tagId") }

    @Synchronized
    override fun tracePlacement(placementId: PlacementId) =
        placementTraces.getOrPut(placementId) { PerformanceTrace("placement $placementId") }

    override fun info(message: String) {
        log(PerformanceRecorder.TAG, message)
    }
}
