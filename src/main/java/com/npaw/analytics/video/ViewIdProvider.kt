package com.npaw.analytics.video

import java.util.concurrent.atomic.AtomicLong

/**
 * Gives each new view of the plugin its id, increasing from the time the provider was made.
 */
class ViewIdProvider {
    private val lastViewId = AtomicLong(System.currentTimeMillis())

    fun nextViewId(): Long = lastViewId.incrementAndGet()
}
