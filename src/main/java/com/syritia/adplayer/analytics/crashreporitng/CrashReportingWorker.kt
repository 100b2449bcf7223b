/*
 * Uploads stored exception records as a WorkManager task. The init block pulls storage, network,
 * config, analytics and reporter objects from the shared di container, each lookup under
 * lock.lock. doWork checks that storage and network are present, runs sendExceptions, and maps
 * what storage reports afterwards to a WorkManager result. sendExceptions holds a process-wide
 * ReentrantLock so that only one upload pass runs at a time. Within a pass, records go one after
 * another, the copies of each record are posted in parallel, and each post reports its outcome
 * back to storage.
 */
package com.syritia.adplayer.analytics.crashreporitng

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.syritia.adplayer.AdPlayer
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.analytics.logger.RealtimeReporter
import com.syritia.adplayer.analytics.logger.RealtimeReporterType
import com.syritia.adplayer.storage.PersistentStorageFactoryObject
import com.syritia.adplayer.config.StoredSdkConfigProviderObject
import com.syritia.adplayer.utils.AdPlayerResult
import com.syritia.adplayer.utils.onFailure
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkProvider
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.utils.onFailureSuspend
import com.syritia.adplayermp.utils.onSuccessSuspend
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class CrashReportingWorker(appContext: Context, workerParams: WorkerParameters) :
        Worker(appContext, workerParams) {
    /**
     * Set only in init. If a step there throws, this field and every field assigned after that
     * step stay null.
     */
    private var database: CrashesStorage? = null
    private var networkProvider: NetworkProvider? = null
    private var sdkConfigProvider: SdkConfigProvider? = null
    private var analyticsDataProvider: AnalyticsDataProvider? = null
    internal var realtimeReporter: RealtimeReporter? = null

    companion object {
        /* A lock object to enforce single instance execution */
        internal val singleInstanceLock = ReentrantLock()
        /**
         * hashCode here is the companion object's, so every worker in the process logs with the
         * same tag.
         */
        internal val TAG = CrashReportingWorker::class.simpleName + "(" + this.hashCode() + ")"

        /**
         * Returns success only when storage reports no unsent exceptions after the pass. Returns
         * failure if any remain or if anything throws.
         */
        internal suspend fun sendExceptions(
                networkProvider: NetworkProvider,
                database: CrashesStorage,
                analyticsDataProvider: AnalyticsDataProvider?
        ): AdPlayerResult<Unit, Unit> = coroutineScope {

            try {
                // Blocks the calling thread until no other pass holds the lock. The lock is
                // released when the block returns or throws, so a failed pass never leaves it
                // held.
                return@coroutineScope singleInstanceLock.withLock {
                    log(TAG, "doWork() called")
                    val result: AdPlayerResult<Unit, Unit> =
                            try {
                                val exceptionsToSend = runBlocking { database.getUnsentExceptions() }

                                // Records with the lowest count are sent first.
                                exceptionsToSend.sortedBy { it.count }.forEach {
                                    log(
                                            TAG,
                                            "doWork: sending exception ${it.exceptionInfo.message} (${it.exceptionInfo.hash}) sessionId=${it.exceptionInfo.sessionId}"
                                    )

                                    val sendJobs = mutableListOf<Deferred<Unit>>()
                                    // One post per unsent copy. Example: count=5, unsentCount=3
                                    // gives i=3,2,1, so isFirstTimeSending is never true. With
                                    // count=3 and unsentCount=3, only i=3 sends full info. Full
                                    // info therefore goes out at most once, and only while every
                                    // occurrence is still unsent.
                                    for (i in it.unsentCount downTo 1) {
                                        val isFirstTimeSending = it.count == i
                                        log(
                                                TAG,
                                                "doWork: i=${i}, isFirstTimeSending=$isFirstTimeSending"
                                        )
                                        sendJobs.add(
                                                async {
                                                    sendException(
                                                            it.exceptionInfo,
                                                            isFirstTimeSending,
                                                            networkProvider,
                                                            database,
                                                            analyticsDataProvider
                                                    )
                                                }
                                        )
                                    }
                                    // Waits for every copy of this record before the next record
                                    // starts.
                                    runBlocking { sendJobs.awaitAll() }
                                }

                                // The result comes from storage state, not from individual post
                                // outcomes.
                                if (runBlocking { database.hasUnsentExceptions() })
                                        AdPlayerResult.failure(Unit)
                                else AdPlayerResult.success(Unit)
                            } catch (e: Exception) {
                                loge(TAG, "doWork: exception: ${e.message}")
                                AdPlayerResult.failure(Unit)
                            }

                    log(TAG, "doWork: returning $result")
                    result
                }
            } catch (e: Exception) {
                loge(TAG, "doWork: exception: ${e.message}")
                return@coroutineScope AdPlayerResult.failure(Unit)
            }
        }

        /**
         * sendFullInfo selects the detail level passed to toJson. The post runs on Dispatchers.IO,
         * and its success or failure is recorded in storage through the matching callback rather
         * than thrown.
         */
        private suspend fun sendException(
                exceptionInfo: ExceptionInfo,
                sendFullInfo: Boolean,
                networkProvider: NetworkProvider,
                database: CrashesStorage,
                analyticsDataProvider: AnalyticsDataProvider?
        ) {
            coroutineScope {
                val exceptionDataJson = exceptionInfo.toJson(sendFullInfo, analyticsDataProvider)
                withContext(Dispatchers.IO) {
                    networkProvider
                            .post<Unit>(exceptionInfo.url) { body = exceptionDataJson }
                            .onSuccessSuspend { database.onExceptionSent(exceptionInfo) }
                            .onFailureSuspend { database.onExceptionSendFailed(exceptionInfo) }
                }
            }
        }
    }

    /**
     * Missing storage or network gives failure, which WorkManager does not retry. Otherwise the
     * result depends only on the final unsent count.
     */
    override fun doWork(): Result {
        return runBlocking {
            val database = database

            if (database == null) {
                loge(TAG, "doWork: database is null")
                realtimeReporter?.onWorkReportingFailed()
                return@runBlocking Result.failure()
            }

            val networkProvider = networkProvider

            if (networkProvider == null) {
                loge(TAG, "doWork: networkProvider is null")
                realtimeReporter?.onWorkReportingFailed()
                return@runBlocking Result.failure()
            }

            // A failed pass only notifies the reporter, and the return value below is still
            // decided by the count.
            sendExceptions(networkProvider, database, analyticsDataProvider).onFailure {
                realtimeReporter?.onWorkReportingFailed()
            }

            // Example: if sendExceptions failed but the count is now 0, the work still ends in
            // success. A count of 2 schedules a retry.
            return@runBlocking if (database.getUnsentExceptionsCount() > 0) Result.retry()
            else Result.success()
        }
    }

    /**
     * Runs when WorkManager constructs the worker. AdPlayer.initializeWithoutApp is called before
     * any di lookup.
     */
    init {
        try {
            AdPlayer.initializeWithoutApp(applicationContext)

            database =
                    CrashesStorageFactoryObject.get(
                            applicationContext,
                            PersistentStorageFactoryObject,
                            StoredSdkConfigProviderObject
                    )
            // A lookup or cast that throws jumps to the catch below and leaves the remaining
            // fields null.
            networkProvider = lock.lock.withLock { di.get(NetworkProvider::class) } as NetworkProvider
            sdkConfigProvider = lock.lock.withLock { di.get(SdkConfigProvider::class) } as SdkConfigProvider
            analyticsDataProvider =
                    lock.lock.withLock { di.get(AnalyticsDataProvider::class) } as AnalyticsDataProvider
            val diKey = RealtimeReporterType.CRASH.diKey
            // The reporter is looked up by the CRASH type's key rather than by class alone.
            realtimeReporter = lock.lock.withLock { di.get(RealtimeReporter::class, diKey) } as RealtimeReporter
        } catch (e: Exception) {
            loge(TAG, "Failed to initialize CrashReportingWorker", e)
            val analytics =
                    lock.lock.withLock {
                        // runCatching and getOrNull keep a failing analytics lookup from throwing
                        // out of the constructor. With no analytics, the error event is skipped.
                        runCatching { di.getOrNull(Analytics::class, null) }.getOrNull()
                    } as Analytics?
            analytics?.onAnalyticsEvent(
                    AnalyticsEvent.Error(
                            "FailedToInitCrashReportingWorker",
                            e.message
                    )
            )
        }
    }
}
