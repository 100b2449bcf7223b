/*
 * Sends stored analytics batches to the network as a WorkManager job, and builds a session summary
 * event for a batch. The constructor pulls storage, network, config and analytics-data
 * dependencies from the DI container. doWork checks that all of them are present, calls
 * sendEvents, and asks WorkManager to retry while batches remain. sendEvents holds a process-wide
 * lock, prepares and sends each pending batch through doSendBatch, then purges the sent batches.
 * addSessionEndEvent scans a batch's events and appends one sessionEnd event with aggregated
 * counters.
 */
package com.syritia.adplayer.analytics.logger

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.syritia.adplayer.AdPlayer
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.analytics.AnalyticsEventType
import com.syritia.adplayer.placements.PlacementType
import com.syritia.adplayer.utils.AdPlayerResult
import com.syritia.adplayer.utils.DeviceInformationResolverObject
import com.syritia.adplayer.utils.TimeUtils
import com.syritia.adplayer.utils.mutableCopyOf
import com.syritia.adplayer.utils.onFailure
import com.syritia.adplayer.utils.toIos8601WithTimezone
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkProvider
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.coroutineScope

internal class LoggerAnalyticsReportingWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    /**
     * These dependencies stay null when a DI lookup in the constructor throws, and doWork turns
     * any null into a failed run.
     */
    private var database: LoggerAnalyticsStorage? = null
    private var networkProvider: NetworkProvider? = null
    private var sdkConfigProvider: SdkConfigProvider? = null
    private var analyticsDataProvider: AnalyticsDataProvider? = null
    /**
     * Notified when a reporting run fails. It is left null when setup fails, so both calls on it
     * use a null-safe call.
     */
    internal var realtimeAnalyticsReporter: RealtimeReporter? = null

    init {
        try {
            // Runs before the lookups below, which read from the DI container under its shared
            // lock.
            AdPlayer.initializeWithoutApp(applicationContext)
            database = lock.lock.withLock { di.get(LoggerAnalyticsStorage::class) }
            networkProvider = lock.lock.withLock { di.get(NetworkProvider::class) }
            sdkConfigProvider = lock.lock.withLock { di.get(SdkConfigProvider::class) }
            analyticsDataProvider = lock.lock.withLock { di.get(AnalyticsDataProvider::class) }
            // The reporter is registered under a key, so it is fetched by type plus the ANALYTICS
            // key.
            val diKey = RealtimeReporterType.ANALYTICS.diKey
            realtimeAnalyticsReporter = lock.lock.withLock { di.get(RealtimeReporter::class, diKey) }
        } catch (e: Exception) {
            // A failure here leaves the later dependencies null. The error is logged and, if an
            // Analytics instance can be obtained, reported as an Error event.
            loge(TAG, "Failed to initialize logger analytics reporting worker", e)
            val analytics = lock.lock.withLock {
                // The lookup is wrapped so a second failure cannot escape the constructor; on any
                // Throwable no event is sent.
                try {
                    di.getOrNull(Analytics::class, null)
                } catch (t: Throwable) {
                    null
                }
            }
            analytics?.onAnalyticsEvent(
                AnalyticsEvent.Error(
                    "FailedToInitAnalyticsReportingWorker",
                    e.message
                )
            )
        }
    }

    override fun doWork(): Result {
        // runBlocking bridges the synchronous Worker API to the suspending storage and network
        // calls; WorkManager calls doWork on a background thread.
        return runBlocking {
            // A missing dependency means setup failed, so the run ends as a failure with no retry.
            val database = database ?: return@runBlocking onWorkFailed()
            val sdkConfigProvider = sdkConfigProvider ?: return@runBlocking onWorkFailed()
            val networkProvider = networkProvider ?: return@runBlocking onWorkFailed()
            val analyticsDataProvider = analyticsDataProvider ?: return@runBlocking onWorkFailed()

            sendEvents(
                "WorkManager",
                applicationContext,
                sdkConfigProvider,
                database,
                networkProvider,
                analyticsDataProvider
            ).onFailure {
                // A failed send only notifies the reporter. The returned Result still depends on
                // the batch count below.
                realtimeAnalyticsReporter?.onWorkReportingFailed()
            }
            // Remaining batches mean the work has to run again
            if (database.countBatchToSend() > 0) {
                Result.retry()
            } else {
                Result.success()
            }
        }
    }

    /**
     * Notifies the reporter, if any, and returns Result.failure, which WorkManager does not retry.
     */
    private fun onWorkFailed(): Result {
        realtimeAnalyticsReporter?.onWorkReportingFailed()
        return Result.failure()
    }

    companion object {
        /**
         * The tag embeds the companion object's hash code, so every log line from this class and
         * from postBatchChunk carries the same suffix within one process.
         */
        internal val TAG = "${LoggerAnalyticsReportingWorker::class.simpleName}(${hashCode()})"

        /**
         * Because it lives in the companion, this lock serializes sendEvents across all workers
         * and every other caller in the process.
         */
        private val singleInstanceLock: ReentrantLock = ReentrantLock()

        /**
         * Sends every batch that storage counts as pending and returns success only when none
         * remain afterwards. caller appears only in log messages. Any exception is logged and
         * returned as failure.
         */
        suspend fun sendEvents(
            caller: String,
            applicationContext: Context,
            sdkConfigProvider: SdkConfigProvider,
            database: LoggerAnalyticsStorage,
            networkProvider: NetworkProvider,
            analyticsDataProvider: AnalyticsDataProvider
        ): AdPlayerResult<Unit, Unit> {
            try {
                singleInstanceLock.withLock {
                    // The count is taken once, so the loop makes exactly that many
                    // prepareBatchToSend calls; for example, 3 pending batches give three
                    // attempts. Batches added during the loop wait for the next run.
                    var batchesToSendCount = runBlocking { database.countBatchToSend() }
                    log(TAG, "sendEvents($caller) called with $batchesToSendCount batches to send")
                    repeat(batchesToSendCount) {
                        val batch = runBlocking { database.prepareBatchToSend() }
                        // A null batch is skipped without ending the loop.
                        if (batch != null) {
                            runBlocking {
                                doSendBatch(
                                    applicationContext,
                                    batch,
                                    database,
                                    sdkConfigProvider,
                                    networkProvider,
                                    analyticsDataProvider
                                )
                            }
                        }
                    }
                    // Sent batches are purged before the recount, so the final count covers only
                    // batches still unsent.
                    runBlocking { database.removeSentBatches() }
                    batchesToSendCount = runBlocking { database.countBatchToSend() }
                    log(TAG, "sendEvents($caller) finished with $batchesToSendCount batches to send")
                    // Any batch left over, such as 1 of 3 failing, gives failure; zero left gives
                    // success.
                    if (batchesToSendCount > 0) {
                        return AdPlayerResult.failure(Unit)
                    } else {
                        return  AdPlayerResult.success(Unit)
                    }
                }
            } catch (e: Exception) {
                loge(TAG, "Failed to sendEvents($caller)", e)
                return AdPlayerResult.failure(Unit)
            }
        }

        /**
         * coroutineScope returns only after every child coroutine started in it by
         * doSendBatchBlock completes, and a child's failure is rethrown to sendEvents.
         */
        private suspend fun doSendBatch(
            applicationContext: Context,
            batch: FullBatch,
            database: LoggerAnalyticsStorage,
            sdkConfigProvider: SdkConfigProvider,
            networkProvider: NetworkProvider,
            analyticsDataProvider: AnalyticsDataProvider
        ) {
            coroutineScope {
                doSendBatchBlock(batch, applicationContext, sdkConfigProvider, database, analyticsDataProvider, networkProvider)
            }
        }

        /**
         * Builds one sessionEnd event from sessionStartEvent's data plus counters aggregated over
         * batch.events, and appends it to the in-memory batch. Any exception inside is logged and
         * not rethrown.
         */
        fun addSessionEndEvent(
            context: Context,
            batch: FullBatch,
            sessionStartEvent: EventData
        ) {
            log(TAG, "addSessionEndEvent() called with: batch = ${batch.batchData.sessionId}")
            runCatching {
                var impressionsCount: Int
                var initDurationMilli: String
                var tagsDownloadedCount: Int
                var placementsDisplayedCount: Int
                var inventoryCount: Int
                var userInteractionsCount: Int
                var firstAttachCount: Int
                var avgTimeToAttach: Long?
                val tagIdToTagPlaybackDuration: MutableMap<String, MutableList<Long>>
                var totalPlaybackTimeMilli: Long
                var movedToFullscreenCount: Int
                var movedToFloatingCount: Int
                val playerFirstPlayList: MutableList<EventData>
                var exceptionsCount: Int
                var timeToFirstPlay: Long?
                var tagNotReadyCount: Int
                var placementDisplayedNoTagCount: Int
                var errorsCount: Int

                impressionsCount = 0
                // The string "-1" marks that no initCompleted event carried a duration.
                initDurationMilli = "-1"
                tagsDownloadedCount = 0
                placementsDisplayedCount = 0
                inventoryCount = 0
                userInteractionsCount = 0
                firstAttachCount = 0
                // Sum of the parsed Inread first-attach durations; divided by firstAttachCount
                // after the loop.
                var firstAttachTime: Long = 0
                tagIdToTagPlaybackDuration = mutableMapOf()
                var tagPlaybackTime: Long
                movedToFullscreenCount = 0
                movedToFloatingCount = 0
                playerFirstPlayList = mutableListOf()
                tagNotReadyCount = 0
                placementDisplayedNoTagCount = 0
                errorsCount = 0
                // Counted from the app analytics database rather than from the batch; -1 if the
                // query throws.
                exceptionsCount = runCatching {
                    runBlocking {
                        context.appAnalyticsDatabase().appAnalyticsDao()
                            .getAppAnalyticsCount(SdkAppAnalyticsData.AppAnalyticsType.APP_EXCEPTION.value)
                            .toInt()
                    }
                }.getOrDefault(-1)
                // Each event is tested against every condition independently, so one event can
                // feed several counters.
                for (event in batch.events) {
                    if (event.data["event"] == "playbackEvent" && event.data["description"] == "AD_IMPRESSION")
                        ++impressionsCount
                    if (event.data["event"] == "initCompleted" && event.data.containsKey("durationMilli"))
                        // A later initCompleted overwrites an earlier one, so the last one in list
                        // order wins.
                        initDurationMilli = event.data["durationMilli"]?.toString() ?: "-1"
                    if (event.data["event"] == "tagConfigSuccess")
                        ++tagsDownloadedCount
                    // Only Inread placements whose count equals 1 are counted; among them, a
                    // tagAvailable of false also counts as not ready.
                    if (event.data["event"] == "placementDisplayed" && event.data["count"] == 1 && event.data["placementType"] == PlacementType.Inread.name) {
                        ++placementsDisplayedCount
                        if (event.data["tagAvailable"]?.toString() == "false")
                            ++tagNotReadyCount
                    }
                    if (event.data["event"] == "playbackEvent" && event.data["description"] == "INVENTORY")
                        ++inventoryCount
                    if (event.data["event"] == "userInteraction")
                        ++userInteractionsCount
                    if (event.data["event"] == "PlayerFirstAttachedToPlacement" && event.data["placementType"] == PlacementType.Inread.name) {
                        // A missing duration turns into the text "null", which toLongOrNull
                        // rejects, so events without a numeric duration are ignored.
                        event.data["durationMilli"].toString().toLongOrNull()?.let {
                            ++firstAttachCount
                            firstAttachTime += it
                            log(TAG, "addSessionEndEvent: firstAttachTime = $it")
                        }
                    }
                    if (event.data["event"] == "playerDetached") {
                        event.data["durationMilli"].toString().toLongOrNull()?.let {
                            tagPlaybackTime = it
                            // Durations are grouped by tagId, and events without a tagId are
                            // dropped.
                            val tagId = event.data["tagId"]?.toString()
                            if (tagId != null) {
                                val tagPlaybackDurationList: MutableList<Long> =
                                    tagIdToTagPlaybackDuration[tagId] ?: mutableListOf()
                                tagPlaybackDurationList.add(tagPlaybackTime)
                                log(
                                    TAG,
                                    "addSessionEndEvent: tagPlaybackTime of $tagId is $tagPlaybackTime"
                                )
                                tagIdToTagPlaybackDuration[tagId] = tagPlaybackDurationList
                            }
                        }
                    }
                    if (event.data["event"] == "movedToFullscreen")
                        ++movedToFullscreenCount
                    if (event.data["event"] == "movedToFloating")
                        ++movedToFloatingCount
                    if (event.data["event"] == "playerFirstPlay")
                        playerFirstPlayList.add(event)
                    if (event.data["event"] == "placementDisplayedWithoutTag")
                        placementDisplayedNoTagCount++
                    if (event.data["eventType"] == AnalyticsEventType.ERROR.ordinal)
                        errorsCount++
                }

                // Integer division: durations 100 and 250 give 175. With no attach events the
                // field is omitted.
                avgTimeToAttach = if (firstAttachCount > 0) firstAttachTime / firstAttachCount else null

                var totalPlaybackTimeSec: Long = 0
                // Only the longest detach duration per tag counts: tag A with 3000 and 5000 plus
                // tag B with 2000 gives 7000. The sum is in milliseconds and is converted when
                // stored.
                for ((_, tagPlaybackTimeList) in tagIdToTagPlaybackDuration) {
                    totalPlaybackTimeMilli = tagPlaybackTimeList.maxOrNull() ?: 0L
                    totalPlaybackTimeSec += totalPlaybackTimeMilli
                }

                // Takes the earliest playerFirstPlay by timeEpochUtc and reads its durationMilli.
                // The result is null when there is no such event or the value is not numeric.
                timeToFirstPlay = playerFirstPlayList.minByOrNull { it.timeEpochUtc }?.data?.get("durationMilli")?.toString()?.toLongOrNull()

                log(
                    TAG,
                    "addSessionEndEvent: " +
                            "impressionsCount = $impressionsCount, " +
                            "initTime = $initDurationMilli, " +
                            "tagsDownloadedCount = $tagsDownloadedCount, " +
                            "placementsDisplayedCount = $placementsDisplayedCount, " +
                            "inventoryCount = $inventoryCount, " +
                            "userInteractionsCount = $userInteractionsCount, " +
                            "firstAttachCount = $firstAttachCount, " +
                            "avgTimeToAttach = $avgTimeToAttach, " +
                            "totalPlaybackTimeSec = ${TimeUnit.MILLISECONDS.toSeconds(totalPlaybackTimeSec)}, " +
                            "movedToFullscreenCount = $movedToFullscreenCount, " +
                            "movedToFloatingCount = $movedToFloatingCount, " +
                            "exceptionsCount = $exceptionsCount, " +
                            "timeToFirstPlayMilli = $timeToFirstPlay, " +
                            "tagNotReadyCount = $tagNotReadyCount, " +
                            "placementDisplayedNoTagCount = $placementDisplayedNoTagCount, " +
                            "errorsCount = $errorsCount"
                )

                // Starts from the session start data, so its fields carry over, then overrides
                // event and adds the counters.
                val data = mutableCopyOf(sessionStartEvent.data)
                data["event"] = "sessionEnd"
                data["impressionsCount"] = impressionsCount
                data["initDurationMilli"] = initDurationMilli
                data["tagsDownloadedCount"] = tagsDownloadedCount
                data["placementsDisplayedCount"] = placementsDisplayedCount
                data["inventoryCount"] = inventoryCount
                data["userInteractionsCount"] = userInteractionsCount
                data["firstAttachCount"] = firstAttachCount
                avgTimeToAttach?.let { data["avgTimeToAttachMilli"] = it }
                // toSeconds truncates, so 7999 ms is stored as 7.
                data["totalPlaybackTimeSec"] = TimeUnit.MILLISECONDS.toSeconds(totalPlaybackTimeSec)
                // The check is on milliseconds, so 500 ms of playback still adds the move counters
                // even though the stored seconds are 0.
                if (totalPlaybackTimeSec > 0) {
                    data["movedToFloatingCount"] = movedToFloatingCount
                    data["movedToFullscreenCount"] = movedToFullscreenCount
                }
                data["exceptionsCount"] = exceptionsCount
                timeToFirstPlay?.let { data["timeToFirstPlayMilli"] = it }
                tagNotReadyCount.let {
                    // The tag readiness fields are sent only when at least one Inread placement
                    // was counted.
                    if (placementsDisplayedCount > 0) {
                        data["tagNotReadyCount"] = it
                        data["placementDisplayedNoTagCount"] = placementDisplayedNoTagCount
                    }
                }
                data["eventType"] = AnalyticsEventType.SESSION_END.ordinal
                // Device readings are added only when the resolver returns a value.
                DeviceInformationResolverObject.getBatteryLevel(context)?.let { batteryLevel ->
                    data["batteryLevel"] = batteryLevel
                }
                DeviceInformationResolverObject.getAvailableRam(context)?.let { availableRam ->
                    data["availableRam"] = availableRam
                }
                data["errorsCount"] = errorsCount

                // The new event takes the latest timestamp in the batch, or -1 for an empty batch.
                // It is added last, so a failure above leaves batch.events unchanged.
                batch.events.add(
                    EventData(
                        batch.events.maxByOrNull { it.timeEpochUtc }?.timeEpochUtc ?: -1,
                        AnalyticsEventType.SESSION_END.ordinal,
                        data
                    )
                )
            }.onFailure {
                loge(TAG, "addSessionEndEvent: failed to add session end event", it)
            }
        }

        /**
         * Formats timeUtc with toIos8601WithTimezone in the current time zone, followed by the raw
         * value in parentheses, for log messages.
         */
        fun batchString(batch: FullBatch): String {
            return "${batch.batchData.timeUtc.toIos8601WithTimezone(TimeUtils.currentTimeZone)}(${batch.batchData.timeUtc})"
        }
    }
}
