package com.npaw.balancer.providers

import android.os.SystemClock
import com.npaw.balancer.models.api.Settings
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.Response

/**
 * A source of segments the balancer can route a request to, with its measured performance.
 */
abstract class Provider(val name: String) {
    @Volatile var banned = false
    @Volatile var emaBandwidthBitsPerSecond: Double? = null
    @Volatile var emaLatencyMilliseconds: Double? = null
    @Volatile var lastDownloadedVideoElapsedTimeMilliseconds: Long = 0L

    /** Can serve the next request. */
    open fun isValid(): Boolean = !banned

    /** Can be tried without probing first. */
    open fun isValidForTesting(): Boolean = true

    /** Makes the request through this provider. */
    abstract fun execute(chain: Interceptor.Chain): Response

    /** Counts a finished download in the provider's averages. */
    fun onDownloaded(bytes: Long, elapsedMilliseconds: Long, latencyMilliseconds: Long?) {
        if (elapsedMilliseconds > 0 && bytes > 0) {
            val bandwidth = bytes * 8 * 1000.0 / elapsedMilliseconds
            emaBandwidthBitsPerSecond = emaBandwidthBitsPerSecond?.let { it + EMA_ALPHA * (bandwidth - it) } ?: bandwidth
        }
        latencyMilliseconds?.let { latency ->
            emaLatencyMilliseconds = emaLatencyMilliseconds?.let { it + EMA_ALPHA * (latency - it) } ?: latency.toDouble()
        }
        lastDownloadedVideoElapsedTimeMilliseconds = SystemClock.elapsedRealtime()
    }

    override fun toString() = name

    private companion object {
        const val EMA_ALPHA = 0.3
    }
}

/** A provider that delivers over P2P. */
abstract class P2pProvider(name: String) : Provider(name)

/**
 * Makes the providers of one kind for each decision.
 */
interface ProviderFactory {
    /** The providers that may serve [call] under [settings], in the decision's order. */
    fun getAndBindProviders(settings: Settings, call: Call): List<Provider>

    fun onManifestApiSettings(settings: Settings, manifestUrl: String) {}

    fun onManifestResponse(manifestUrl: String, manifestContent: String) {}

    fun onResponseBodyEnd(call: Call, byteCount: Long, elapsedMilliseconds: Long, latencyMilliseconds: Long?) {}

    fun destroy() {}
}
