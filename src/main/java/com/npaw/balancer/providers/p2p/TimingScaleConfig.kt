package com.npaw.balancer.providers.p2p

import com.npaw.balancer.models.api.P2pInfo

/**
 * Holds the four scale/cap parameters received from the backend.
 * Each defaults to 1.0 when the backend does not send the field.
 */
internal data class TimingScaleConfig(
    val firstByteTimeoutScale: Double = 1.0,
    val firstByteTimeoutCap: Double = 1.0,
    val fallbackBudgetScale: Double = 1.0,
    val fallbackBudgetCap: Double = 1.0
) {
    /**
     * A missing field and a zero from the backend both become 1.0, so every value built by from()
     * is nonzero. Negative values pass through unchanged.
     */
    companion object {
        /**
         * Extracts scale config from P2pInfo.
         * Returns defaults (1.0) if p2pInfo is null.
         */
        fun from(p2pInfo: P2pInfo?): TimingScaleConfig = TimingScaleConfig(
            firstByteTimeoutScale   = p2pInfo?.p2pFirstByteTimeoutScale?.safe() ?: 1.0,
            firstByteTimeoutCap     = p2pInfo?.p2pFirstByteTimeoutCap?.safe() ?: 1.0,
            fallbackBudgetScale     = p2pInfo?.p2pFallbackBudgetScale?.safe() ?: 1.0,
            fallbackBudgetCap       = p2pInfo?.p2pFallbackBudgetCap?.safe() ?: 1.0
        )

        /** Guard against backend sending 0 — fall back to 1.0. */
        private fun Double.safe(): Double = if (this == 0.0) 1.0 else this
    }
}
