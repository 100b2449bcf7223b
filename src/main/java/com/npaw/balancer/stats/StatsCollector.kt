/*
 * Gathers the balancer's counters and the values of its latest decision in one object that several
 * threads update without locking, since the decision fields are volatile and the counters atomic.
 * API outcomes bump the success or failure counter. HLS manifests set the segment duration in
 * [stats], and CDN downloads add to a running byte total that is copied into [stats] after each
 * add.
 */
package com.npaw.balancer.stats

import com.npaw.balancer.BalancerOptions
import com.npaw.balancer.models.api.Settings
import com.npaw.balancer.models.api.SwitchingMethod
import com.npaw.balancer.models.stats.BalancerStats
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Collects what the balancer measures: its decisions, the API calls and the bytes delivered.
 */
class StatsCollector {
    val stats = BalancerStats()

    @Volatile var responseUUID: String? = null
    @Volatile var activeSwitching: SwitchingMethod? = null
    @Volatile var cdnPriority: String? = null
    @Volatile var announcedCdns: Int = 0

    val successfulApiResponses = AtomicInteger()
    val failedApiResponses = AtomicInteger()
    private val cdnBytes = AtomicLong()

    fun onSucessfullApiResponse(decisionCallDelay: Long) {
        successfulApiResponses.incrementAndGet()
    }

    fun onFailedApiResponse() {
        failedApiResponses.incrementAndGet()
    }

    /** Reads the segment duration of an HLS manifest (its target duration). */
    fun onNewManifest(manifestContent: String) {
        // Whole or decimal seconds become milliseconds: "#EXT-X-TARGETDURATION:6" gives 6000 and
        // "4.5" gives 4500; a manifest without the tag leaves the duration as it was.
        Regex("""#EXT-X-TARGETDURATION:(\d+(\.\d+)?)""").find(manifestContent)?.let {
            stats.segmentDuration = (it.groupValues[1].toDouble() * 1000).toLong()
        }
    }

    fun onCdnBytesDownloaded(bytes: Long) {
        // The atomic sum keeps concurrent downloads from losing bytes, and the stats field always
        // gets the latest total.
        stats.cdnStats.totalDownloadedBytes = cdnBytes.addAndGet(bytes)
    }

    /**
     * Only the decision fields are cleared; the counters and byte totals are kept.
     */
    fun shutdown() {
        responseUUID = null
        activeSwitching = null
    }
}

/**
 * What the balancer shows of itself.
 */
interface BalancerStatsProvider {
    val options: BalancerOptions
    val version: String
    val currentSettings: Settings
    val stats: BalancerStats
}
