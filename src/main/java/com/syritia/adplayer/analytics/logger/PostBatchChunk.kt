/*
 * Posts one serialized chunk of a batch's events to the batch URL. On success it deletes exactly
 * those events from storage so later runs do not resend them.
 */
package com.syritia.adplayer.analytics.logger

import com.syritia.adplayermp.network.NetworkError
import com.syritia.adplayermp.network.NetworkProvider
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.PlayerResult
import com.syritia.adplayermp.utils.onFailure
import com.syritia.adplayermp.utils.onSuccess
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking

/**
 * Only success is changed here; chunkCounter and chunked feed the log text alone. A failure is
 * logged and returned, and the chunk's events stay stored.
 */
internal suspend fun NetworkProvider.postBatchChunk(
    batch: FullBatch,
    sendData: StringBuilder,
    success: Ref.IntRef,
    chunkCounter: Ref.IntRef,
    chunked: List<List<EventData>>,
    batchPart: List<EventData>,
    database: LoggerAnalyticsStorage
): PlayerResult<Unit, NetworkError> {
    //send logs
    return post<Unit>(
        batch.batchData.url
    ) {
            body = sendData.toString()
    }.onSuccess {
        success.element++
        log(
            LoggerAnalyticsReportingWorker.TAG,
            "postBatchChunk: chunk ${chunkCounter.element}/${chunked.size} of " +
                    "${LoggerAnalyticsReportingWorker.batchString(batch)} sent"
        )
        // Only this chunk's events are removed; the batch's other chunks stay stored.
        runBlocking { database.removeEvents(batch, batchPart) }
    }.onFailure {
        log(
            LoggerAnalyticsReportingWorker.TAG,
            "postBatchChunk: chunk ${chunkCounter.element}/${chunked.size} of " +
                    "${LoggerAnalyticsReportingWorker.batchString(batch)} failed"
        )
    }
}
