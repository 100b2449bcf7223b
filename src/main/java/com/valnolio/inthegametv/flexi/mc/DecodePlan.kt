/*
 * Holds a decode verdict with its reason, suggested inSampleSize and byte estimates.
 */
package com.valnolio.inthegametv.flexi.mc

data class DecodePlan(
    val permitted: Boolean,
    val reason: String,
    val recommendedInSampleSize: Int = 1,
    val estimatedBytes: Long = 0L,
    val safeBudgetBytes: Long = 0L,
)
