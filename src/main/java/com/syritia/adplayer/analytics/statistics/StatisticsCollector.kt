package com.syritia.adplayer.analytics.statistics

import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.analytics.AnalyticsProvider
import com.syritia.adplayermp.platform.log

/**
 * Counts the session's events by name and writes the counts to the SDK's log when the session
 * ends.
 */
internal class StatisticsCollector : AnalyticsProvider {
    private val TAG = StatisticsCollector::class.simpleName.toString()
    private val counts = mutableMapOf<String, Int>()

    @Synchronized
    override fun onAnalyticsEvent(event: AnalyticsEvent) {
        counts[event.eventName] = (counts[event.eventName] ?: 0) + 1
    }

    override suspend fun onSessionEnded() {
        val session = synchronized(this) { counts.toMap().also { counts.clear() } }
        log(TAG, "session statistics: $session")
    }
}
