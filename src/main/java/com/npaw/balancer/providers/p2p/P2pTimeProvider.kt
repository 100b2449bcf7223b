package com.npaw.balancer.providers.p2p

/**
 * Time source abstraction.
 */
interface P2pTimeProvider {
    /**
     * Wall-clock time in milliseconds.
     */
    fun currentTimeMillis(): Long

    /**
     * Monotonic time in milliseconds.
     */
    fun elapsedRealtime(): Long
}
