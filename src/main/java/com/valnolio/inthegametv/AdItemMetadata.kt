/*
 * Stores a start time and duration in whole seconds, with millisecond getters.
 */
package com.valnolio.inthegametv

data class AdItemMetadata(
    val timeSeconds: Int,
    val durationSeconds: Int,
) {
    internal val timeMillis: Long
        get() = timeSeconds * 1000L

    internal val durationMillis: Long
        get() = durationSeconds * 1000L
}
