package com.syritia.adplayer.analytics.logger

/**
 * A stored batch with the events it still holds, as taken out to be sent.
 */
internal data class FullBatch(
    val batchData: BatchData,
    val events: MutableList<EventData>,
)
