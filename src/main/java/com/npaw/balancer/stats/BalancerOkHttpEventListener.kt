package com.npaw.balancer.stats

import android.os.SystemClock
import com.npaw.balancer.providers.ProviderFactory
import okhttp3.Call
import okhttp3.EventListener

/**
 * Measures each call of the balancer's client (time to the response headers, body bytes and
 * duration) and tells the provider factories when its body ends.
 */
class BalancerOkHttpEventListener(private val providerFactories: List<ProviderFactory>) : EventListener() {

    class Factory(private val providerFactories: List<ProviderFactory>) : EventListener.Factory {
        override fun create(call: Call): EventListener = BalancerOkHttpEventListener(providerFactories)
    }

    private var callStart = 0L
    private var latency: Long? = null

    override fun callStart(call: Call) {
        callStart = SystemClock.elapsedRealtime()
    }

    override fun responseHeadersStart(call: Call) {
        latency = SystemClock.elapsedRealtime() - callStart
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        val elapsed = SystemClock.elapsedRealtime() - callStart
        providerFactories.forEach { it.onResponseBodyEnd(call, byteCount, elapsed, latency) }
    }
}
