/*
 * One event record: its UTC epoch time, an integer type and key-value data.
 */
package com.syritia.adplayer.analytics.logger

data class EventData(
    val timeEpochUtc: Long,
    val type: Int,
    val data: Map<String, Any>,
)
