package com.valnolio.inthegametv.data

import kotlin.math.abs

/**
 * Timestamps may drift slightly: 100 and 101 match, but 100 and 102 don't.
 */
data class InjectionLog(
    val id: String,
    val timestamp: Long
) {
    // Same id and timestamps less than 2 apart
    fun matches(log: InjectionLog) = id == log.id &&
        abs(timestamp - log.timestamp) < 2L
}
