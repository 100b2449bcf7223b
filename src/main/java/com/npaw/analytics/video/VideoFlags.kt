/*
 * Holds the on/off state of one video view and of its ads as atomic booleans, so fire methods on
 * different threads can check and flip them in one step. reset clears all eight flags together,
 * while View offers read-only getters for six of them.
 */
package com.npaw.analytics.video

import java.util.concurrent.atomic.AtomicBoolean

/**
 * The state of a video view and of its ads; [View] reads it.
 */
class VideoFlags {
    val isInitialized = AtomicBoolean(false)
    val isStarted = AtomicBoolean(false)
    val isStopping = AtomicBoolean(false)
    val isAdInitialized = AtomicBoolean(false)
    val isAdStarted = AtomicBoolean(false)
    val isAdBreakStarted = AtomicBoolean(false)
    val isAdConnected = AtomicBoolean(false)
    val isAdManifestSent = AtomicBoolean(false)

    /**
     * Every flag goes back to false, including isStopping and isAdConnected, the two that View has
     * no getter for.
     */
    fun reset() {
        listOf(isInitialized, isStarted, isStopping, isAdInitialized, isAdStarted, isAdBreakStarted, isAdConnected, isAdManifestSent)
            .forEach { it.set(false) }
    }

    /**
     * Each getter reads the atomic when it is called, so one View stays current for the adapter's
     * whole life.
     */
    inner class View {
        val isInitialized: Boolean get() = this@VideoFlags.isInitialized.get()
        val isStarted: Boolean get() = this@VideoFlags.isStarted.get()
        val isAdInitialized: Boolean get() = this@VideoFlags.isAdInitialized.get()
        val isAdStarted: Boolean get() = this@VideoFlags.isAdStarted.get()
        val isAdBreakStarted: Boolean get() = this@VideoFlags.isAdBreakStarted.get()
        val isAdManifestSent: Boolean get() = this@VideoFlags.isAdManifestSent.get()
    }
}
