/*
 * Derives P2P coordination timeouts from a segment duration, each as a fixed fraction of it,
 * rounded and clamped to a range. A missing, zero or negative duration falls back to 4000 ms.
 * firstByteTimeoutMs is computed first because leaderLeaseMs and fallbackBudgetMs are raised so
 * they never fall below it.
 */
package com.npaw.balancer.providers.p2p

import kotlin.math.max
import kotlin.math.roundToLong

internal data class P2pDerivedTiming(
    val segmentDurationMilliseconds: Long,
    val electionWindowMs: Long,
    val leaderPromotionDelayMs: Long,
    val firstByteTimeoutMs: Long,
    val idleChunkTimeoutMs: Long,
    val leaderLeaseMs: Long,
    val fallbackBudgetMs: Long
) {
    companion object {
        private const val DEFAULT_SEGMENT_DURATION_MS = 4_000L

        fun fromSegmentDuration(
            segmentDurationMilliseconds: Long?,
            scales: TimingScaleConfig = TimingScaleConfig()
        ): P2pDerivedTiming {
            val effectiveSegmentDurationMs = segmentDurationMilliseconds?.takeIf { it > 0L }
                ?: DEFAULT_SEGMENT_DURATION_MS
            val durationMs = effectiveSegmentDurationMs.toDouble()

            // The scale multiplies the fraction and the cap multiplies the 1500 ms ceiling; a 2000
            // ms segment with both at 1.0 gives 750 ms.
            val firstByteTimeoutMs = clamp(
                value = durationMs * 0.375 * scales.firstByteTimeoutScale,
                min = 75L,
                max = (1_500L * scales.firstByteTimeoutCap).roundToLong()
            )

            // The fallback budget stays at least 25 ms above both the first-byte timeout and the
            // promotion delay; a 4000 ms segment with unit scales gives max(1800, max(1525, 425))
            // = 1800.
            return P2pDerivedTiming(
                segmentDurationMilliseconds = effectiveSegmentDurationMs,
                electionWindowMs = clamp(durationMs * 0.05, min = 10L, max = 250L),
                leaderPromotionDelayMs = clamp(durationMs * 0.10, min = 25L, max = 400L),
                firstByteTimeoutMs = firstByteTimeoutMs,
                idleChunkTimeoutMs = clamp(durationMs * 0.375, min = 75L, max = 1_500L),
                leaderLeaseMs = max(clamp(durationMs * 0.375, min = 100L, max = 1_500L), firstByteTimeoutMs),
                fallbackBudgetMs = max(
                    clamp(
                        value = durationMs * 0.45 * scales.fallbackBudgetScale,
                        min = 125L,
                        max = (5_000L * scales.fallbackBudgetCap).roundToLong()
                    ),
                    max(firstByteTimeoutMs + 25L, clamp(durationMs * 0.10, min = 25L, max = 400L) + 25L)
                )
            )
        }

        private fun clamp(value: Double, min: Long, max: Long): Long {
            // Rounds to the nearest value before clamping; a NaN product, for example from a NaN
            // scale, makes roundToLong throw.
            return value.roundToLong().coerceIn(min, max)
        }

        private fun clamp(value: Long, min: Long, max: Long): Long {
            return value.coerceIn(min, max)
        }
    }
}
