package com.syritia.adplayer.analytics.logger

import android.content.Context
import com.syritia.adplayer.analytics.AnalyticsEventType
import com.syritia.adplayer.config.SdkConfigParser
import com.syritia.adplayer.utils.TimeUtils
import com.syritia.adplayer.utils.toIos8601WithTimezone
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.network.NetworkProvider
import com.syritia.adplayermp.platform.log
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends one batch: the session summary is added, the events of the kinds the config reports are
 * posted in chunks of analyticsMaxBatchSize, each chunk leaving storage once posted. When every
 * chunk went, the events of the other kinds leave storage too; otherwise the batch counts a try.
 */
internal suspend fun doSendBatchBlock(
    batch: FullBatch,
    applicationContext: Context,
    sdkConfigProvider: SdkConfigProvider,
    database: LoggerAnalyticsStorage,
    analyticsDataProvider: AnalyticsDataProvider,
    networkProvider: NetworkProvider,
) {
    val config = sdkConfigProvider.config.value
    batch.events.firstOrNull { it.type == AnalyticsEventType.SESSION_START.ordinal }?.let {
        LoggerAnalyticsReportingWorker.addSessionEndEvent(applicationContext, batch, it)
    }
    val (reported, notReported) = batch.events.partition { it.type in config.analyticsReportEvents }
    val chunked = reported.chunked(config.analyticsMaxBatchSize.coerceAtLeast(1))
    val success = Ref.IntRef()
    val chunkCounter = Ref.IntRef()
    val commonData = analyticsDataProvider.getData() + batch.batchData.data
    for (batchPart in chunked) {
        chunkCounter.element++
        val events = batchPart.map { event ->
            JSONObject(commonData + event.data)
                .put("sessionId", batch.batchData.sessionId.value)
                .put("@timestamp", event.timeEpochUtc.toIos8601WithTimezone(TimeUtils.currentTimeZone))
        }
        // The elastic (bulk) format is one event a line; the json format is one array.
        val sendData = StringBuilder(
            if (config.analyticsBatchFormat == SdkConfigParser.ANALYTICS_BATCH_FORMAT_JSON) JSONArray(events).toString()
            else events.joinToString("\n")
        )
        networkProvider.postBatchChunk(batch, sendData, success, chunkCounter, chunked, batchPart, database)
    }
    if (success.element == chunked.size) {
        database.removeEvents(batch, notReported)
    } else {
        log(LoggerAnalyticsReportingWorker.TAG, "doSendBatchBlock: ${chunked.size - success.element} chunks of ${LoggerAnalyticsReportingWorker.batchString(batch)} failed")
        database.onBatchSendFailed(batch)
    }
}
