package com.npaw.balancer.providers.p2p

import android.os.SystemClock
import okhttp3.Request

/** The device's clocks. */
object SystemP2pTimeProvider : P2pTimeProvider {
    override fun currentTimeMillis(): Long = System.currentTimeMillis()
    override fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()
}

/** Loads the index bytes of a single-file DASH representation; null when it can't. */
fun interface DashSingleFileIndexLoader {
    fun load(request: Request): ByteArray?
}
