/*
 * Registers in the DI container one realtime reporter singleton for each RealtimeReporterType.
 * Each reporter is a RealtimeAnalyticsReporterImpl around a data wrapper, and the wrapper supplies
 * the config threshold, the age of the oldest stored entry and the send. The crash wrapper reads
 * the crash storage and sends through CrashReportingWorker. The analytics wrapper reads
 * LoggerAnalyticsStorage and sends through LoggerAnalyticsReportingWorker. Both wrappers measure
 * their wait in seconds, so the reporter can compare it with the config time.
 */
package com.syritia.adplayer.analytics.logger

import com.syritia.adplayer.analytics.crashreporitng.CrashReportingWorker
import com.syritia.adplayer.analytics.crashreporitng.CrashesStorageFactoryObject
import com.syritia.adplayer.utils.AdPlayerResult
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayer.utils.TimeUtils
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.config.SdkConfig
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.get
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkProvider
import java.util.concurrent.TimeUnit

/**
 * Registers the realtime reporter of the crash reports or of the analytics batches under its DI
 * name: it sends the stored data itself when it waited past the config's time.
 */
internal fun initRealtimeReporter(type: RealtimeReporterType) {
    // Registration runs under the shared DI lock.
    lock.lock {
        // The type's diKey names the singleton, so CRASH and ANALYTICS are two separate entries of
        // the same interface, and callers such as onSessionEnded look one up by that key.
        di.registerSingleton(RealtimeReporter::class, type.diKey) {
            RealtimeAnalyticsReporterImpl(
                when (type) {
                    RealtimeReporterType.CRASH -> CrashesDataWrapper()
                    RealtimeReporterType.ANALYTICS -> AnalyticsDataWrapper()
                }
            )
        }
    }
}

/**
 * Gives whole seconds from timeUtc to now, with the fraction dropped. Null, meaning nothing is
 * stored, gives 0. For example, an oldest entry 95,400 ms old gives 95.
 */
private fun secondsSince(timeUtc: Long?): Int =
    timeUtc?.let { TimeUnit.MILLISECONDS.toSeconds(TimeUtils.getCurrentTimeUtc() - it).toInt() } ?: 0

private class CrashesDataWrapper : RealtimeReporterDataWrapper {
    override val type = RealtimeReporterType.CRASH
    /**
     * The storage is created on first use, so the context is read from DI only when the reporter
     * first needs data.
     */
    private val storage by lazy { CrashesStorageFactoryObject.create(get<ContextProvider>().context) }

    override fun getConfigTime(config: SdkConfig) = config.crashReportSendRealtimeAfterSec

    override suspend fun getTimeSinceOldestEntrySec() = secondsSince(storage.getOldestUnsentTimeUtc())

    override suspend fun doReport(reason: String): AdPlayerResult<Unit, Unit> =
        CrashReportingWorker.sendExceptions(get<NetworkProvider>(), storage, get<AnalyticsDataProvider>())
}

private class AnalyticsDataWrapper : RealtimeReporterDataWrapper {
    override val type = RealtimeReporterType.ANALYTICS
    private val storage by lazy { get<LoggerAnalyticsStorage>() }

    override fun getConfigTime(config: SdkConfig) = config.analyticsSendRealtimeAfterSec

    override suspend fun getTimeSinceOldestEntrySec() = secondsSince(storage.getOldestBatchTimeUtc())

    /**
     * The reason reaches the worker with a "realtime: " prefix. The storage is the same DI
     * instance that LoggerAnalyticsProvider writes to.
     */
    override suspend fun doReport(reason: String): AdPlayerResult<Unit, Unit> =
        LoggerAnalyticsReportingWorker.sendEvents(
            "realtime: $reason",
            get<ContextProvider>().context,
            get<SdkConfigProvider>(),
            storage,
            get<NetworkProvider>(),
            get<AnalyticsDataProvider>(),
        )
}
