/*
 * Reports the balancer's stats to the balancer/stats service once a minute. A periodic push is
 * registered in the constructor, so reporting starts as soon as the object exists. The request
 * params come from a callback that is rebuilt on every push. destroy must be called to stop the
 * push, and it uses the same key that registration used.
 */
package com.npaw.balancer.analytics

import com.npaw.balancer.Balancer
import com.npaw.balancer.stats.StatsCollector
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.core.NpawCore

/**
 * Sends the balancer's stats to NQS every [INTERVAL_MS] while the balancer lives.
 */
class BalancerAdapter(
    private val balancer: Balancer,
    private val eventConsumer: EventConsumer,
    private val httpMethod: HttpMethod,
    private val coreAnalytics: NpawCore,
    private val statsCollector: StatsCollector,
) {
    /**
     * The callback runs on each push, so the values are current. Optional stats are left out of
     * the map while they are null, and never sent as empty values.
     */
    private val statsParams = object : NpawCore.RequestParams {
        override fun invoke(): Any = buildMap {
            put("accountCode", balancer.accountCode)
            put("balancerVersion", balancer.version)
            statsCollector.responseUUID?.let { put("responseUUID", it) }
            statsCollector.activeSwitching?.let { put("activeSwitching", it.name) }
            statsCollector.cdnPriority?.let { put("cdnPriority", it) }
            put("announcedCdns", statsCollector.announcedCdns.toString())
            // The success and failure counters are read through get(), so each push sends their
            // value at that moment.
            put("apiResponses", statsCollector.successfulApiResponses.get().toString())
            put("apiFailures", statsCollector.failedApiResponses.get().toString())
            statsCollector.stats.cdnStats.totalDownloadedBytes?.let { put("cdnDownloadedTraffic", it.toString()) }
        }
    }

    /**
     * Registering in init ties the push to this object's lifetime. Anything this object is
     * constructed with must be ready before construction.
     */
    init {
        coreAnalytics.pushPeriodicDataFromCallback(
            key = KEY,
            eventConsumer = eventConsumer,
            service = SERVICE,
            intervalMS = INTERVAL_MS,
            method = httpMethod,
            requestParams = statsParams,
            session = coreAnalytics.session
        )
    }

    /**
     * Unregisters by KEY. Without this call, the periodic push keeps running after the balancer is
     * gone.
     */
    fun destroy() {
        coreAnalytics.unregisterPeriodicPush(KEY)
    }

    private companion object {
        const val KEY = "balancerStats"
        const val SERVICE = "balancer/stats"
        /**
         * 60_000 ms is one push per minute.
         */
        const val INTERVAL_MS = 60_000L
    }
}
