/*
 * Decides, each time start() runs, whether to send one type of queued analytics data now, using a
 * per-type age threshold from the SDK config. The check runs on an IO coroutine scope. A negative
 * threshold does nothing, zero reports at once, a stored failure flag forces a report, and
 * otherwise the age of the oldest queued entry is compared with the threshold. The failure flag is
 * kept in persistent storage under the type's storage key; onWorkReportingFailed sets it and a
 * successful forced report clears it.
 */
package com.syritia.adplayer.analytics.logger

import com.syritia.adplayer.utils.onFailure
import com.syritia.adplayer.utils.onSuccess
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.storage.PersistentStorage
import com.syritia.adplayermp.utils.CoroutineContextProvider
import kotlinx.atomicfu.locks.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RealtimeAnalyticsReporterImpl (private val dataWrapper: RealtimeReporterDataWrapper): RealtimeReporter {
    private val TAG = RealtimeReporter::class.simpleName+"(${dataWrapper.type.diKey})"

    /**
     * Dependencies are resolved lazily under the shared lock, but building coroutineScope on the
     * next line reads this one, so it is injected during construction.
     */
    private val coroutineContextProvider: CoroutineContextProvider by lock.withLock { di.inject(CoroutineContextProvider::class) }
    private val coroutineScope = CoroutineScope(coroutineContextProvider.io)
    private val persistentStorage: PersistentStorage by lock.withLock { di.inject(PersistentStorage::class) }
    private val configProvider: SdkConfigProvider by lock.withLock { di.inject(SdkConfigProvider::class) }

    override fun start() {
        log(TAG, "start() called, config ${dataWrapper.getConfigTime(configProvider.config.value)} sec")
        coroutineScope.launch {
            val configTime = dataWrapper.getConfigTime(configProvider.config.value)
            when {
                configTime < 0 -> { }
                configTime == 0 -> { doReport("config time is 0") }
                // The flag is cleared only after the report succeeds, so a failed report leaves it
                // set and the next start() forces another attempt.
                didHaveWorkReportingFailure() -> doReport("work failure") { onWorkFailureHandled() }
                else -> {
                    val oldestEntryTimeSec = getTimeSinceOldestEntrySec()
                    // With a threshold of 60 seconds, an oldest entry 45 seconds old waits, while
                    // one 60 seconds old triggers a report.
                    if (oldestEntryTimeSec >= configTime) {
                        doReport("have batch older than $configTime sec")
                    }
                }
            }
        }
    }

    override fun onWorkReportingFailed() {
        log(TAG, "onWorkReportingFailed() called")
        RealtimeReporterObject.onWorkReportingFailed(persistentStorage, dataWrapper.type.storageKey)
    }

    internal fun onWorkFailureHandled() {
        log(TAG, "onWorkFailureHandled() called")
        RealtimeReporterObject.onWorkFailureHandled(persistentStorage, dataWrapper.type.storageKey)
    }

    private suspend fun getTimeSinceOldestEntrySec(): Int {
        val value = dataWrapper.getTimeSinceOldestEntrySec()
        log(TAG, "getTimeSinceOldestEntrySec() called, oldest entry is $value sec old")
        return value
    }

    private fun didHaveWorkReportingFailure() =
        RealtimeReporterObject.didHaveWorkReportingFailure(persistentStorage, dataWrapper.type.storageKey)

    /**
     * Launches its own coroutine, so callers return before the report finishes; a failure is only
     * logged.
     */
    private fun doReport(reason: String, onSuccess: (() -> Unit)? = null) {
        log(TAG, "doReport() called with: reason = $reason")
        coroutineScope.launch {
            dataWrapper.doReport(reason)
                .onSuccess {
                    log(TAG, "doReport() succeeded")
                    onSuccess?.invoke()
                }
                .onFailure {
                    log(TAG, "doReport() failed: $it")
                }
        }
    }
}
