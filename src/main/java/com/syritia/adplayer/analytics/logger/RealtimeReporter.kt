package com.syritia.adplayer.analytics.logger

import com.syritia.adplayer.utils.AdPlayerResult
import com.syritia.adplayermp.config.SdkConfig
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.storage.PersistentStorage

/**
 * Which stored data a realtime reporter sends, with its DI name and its storage key.
 */
internal enum class RealtimeReporterType(val diKey: String, val storageKey: String) {
    CRASH("realtimeReporterCrash", "realtimeReporterCrashWorkFailed"),
    ANALYTICS("realtimeReporterAnalytics", "realtimeReporterAnalyticsWorkFailed"),
}

/**
 * Sends stored data right away, without waiting for the scheduled work, when it has waited too
 * long or when the scheduled work could not be set up.
 */
internal interface RealtimeReporter : DiProvidable {
    fun start()

    fun onWorkReportingFailed()
}

/**
 * The data a realtime reporter sends: how long it may wait, how long it has waited, and the send.
 */
internal interface RealtimeReporterDataWrapper {
    val type: RealtimeReporterType

    /** Seconds the data may wait; 0 sends at once, below 0 never. */
    fun getConfigTime(config: SdkConfig): Int

    suspend fun getTimeSinceOldestEntrySec(): Int

    suspend fun doReport(reason: String): AdPlayerResult<Unit, Unit>
}

/**
 * Remembers, across process starts, that the scheduled work of a reporter could not be set up.
 */
internal object RealtimeReporterObject {
    private const val FAILED = "true"

    fun onWorkReportingFailed(persistentStorage: PersistentStorage, storageKey: String) =
        persistentStorage.putString(storageKey, FAILED)

    fun onWorkFailureHandled(persistentStorage: PersistentStorage, storageKey: String) =
        persistentStorage.putString(storageKey, null)

    fun didHaveWorkReportingFailure(persistentStorage: PersistentStorage, storageKey: String): Boolean =
        persistentStorage.getString(storageKey) == FAILED
}
