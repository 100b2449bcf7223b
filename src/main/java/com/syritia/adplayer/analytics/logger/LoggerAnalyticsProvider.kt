/*
 * Records analytics events into LoggerAnalyticsStorage as they happen, and hands a finished
 * session to the background uploader. Each event is stored on the caller's thread. A SessionStart
 * first opens a new batch, which carries the session id, the config's analytics URL, its charger
 * and metered-network flags, and the common analytics data. onSessionEnded closes the batch and
 * enqueues the upload work. If scheduling throws, it tells the ANALYTICS realtime reporter so that
 * it can send instead.
 */
package com.syritia.adplayer.analytics.logger

import android.content.Context
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.analytics.AnalyticsProvider
import com.syritia.adplayer.utils.SessionDataObject
import com.syritia.adplayer.utils.TimeUtils
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.loge
import kotlinx.coroutines.runBlocking

/**
 * Stores every event in the batch of its session; a session start opens the batch, the app going
 * to the background closes it and schedules its upload.
 */
internal class LoggerAnalyticsProvider : AnalyticsProvider {
    private val TAG = LoggerAnalyticsProvider::class.simpleName.toString()

    /**
     * These dependencies are fetched from DI on first use, so constructing the provider does not
     * need them to be registered yet.
     */
    private val storage: LoggerAnalyticsStorage by lazy { lock.lock { di.get(LoggerAnalyticsStorage::class) } }
    private val sdkConfigProvider: SdkConfigProvider by lazy { lock.lock { di.get(SdkConfigProvider::class) } }
    private val analyticsDataProvider: AnalyticsDataProvider by lazy { lock.lock { di.get(AnalyticsDataProvider::class) } }
    private var context: Context? = null

    override fun init(context: Context) {
        this.context = context.applicationContext
    }

    override fun onAnalyticsEvent(event: AnalyticsEvent) {
        // The time is read once, so a SessionStart's batch and its own event carry the same
        // timestamp.
        val now = TimeUtils.getCurrentTimeUtc()
        // runBlocking holds the caller until the storage writes finish, so the event is stored
        // when this method returns.
        runBlocking {
            if (event is AnalyticsEvent.SessionStart) {
                val config = sdkConfigProvider.config.value
                storage.startBatch(
                    BatchData(
                        sessionId = SessionDataObject.sessionId,
                        url = config.analyticsUrl,
                        data = analyticsDataProvider.getData().storable(),
                        timeUtc = now,
                        retries = 0,
                        requireCharger = config.scheduleRequireCharger,
                        allowMeteredNetworks = config.scheduleAllowMetered,
                    )
                )
            }
            // A SessionStart event is stored too, and it lands in the batch just opened.
            storage.addEvent(EventData(now, event.type.ordinal, event.data.storable()))
        }
    }

    override suspend fun onSessionEnded() {
        storage.sessionEnded()
        // If init was never called, the batch is still closed but no upload is scheduled.
        val context = context ?: return
        try {
            LoggerAnalyticsReportingService.scheduleSending(context)
        } catch (t: Throwable) {
            loge(TAG, "onSessionEnded: failed to schedule sending", t)
            // If no ANALYTICS reporter is registered, the scheduling failure is only logged.
            lock.lock { di.getOrNull(RealtimeReporter::class, RealtimeReporterType.ANALYTICS.diKey) }?.onWorkReportingFailed()
        }
    }

    /** Values as stored and sent: numbers, booleans and strings as they are, anything else as its text. */
    private fun Map<String, Any>.storable(): Map<String, Any> =
        mapValues { (_, value) -> if (value is Number || value is Boolean || value is String) value else value.toString() }
}
