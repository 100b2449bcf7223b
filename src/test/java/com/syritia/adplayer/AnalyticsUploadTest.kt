/*
 * Exercises the analytics upload path directly. Tests build storage batches by hand, run the
 * reporting worker's sendEvents inline, and inspect the WorkManager request that
 * LoggerAnalyticsReportingService builds from the config. setUp writes an edited copy of the
 * server's SDK config into the default storage first. It then initializes the dependencies, the
 * logger storage, the analytics realtime reporter and Analytics, in that order, so each of them
 * reads the test's config. sendEvents collects the worker's collaborators from the shared di
 * container under lock.
 */
package com.syritia.adplayer

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.NetworkType
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEventType
import com.syritia.adplayer.analytics.logger.BatchData
import com.syritia.adplayer.analytics.logger.EventData
import com.syritia.adplayer.analytics.logger.LoggerAnalyticsProvider
import com.syritia.adplayer.analytics.logger.LoggerAnalyticsReportingService
import com.syritia.adplayer.analytics.logger.LoggerAnalyticsReportingWorker
import com.syritia.adplayer.analytics.logger.LoggerAnalyticsStorage
import com.syritia.adplayer.analytics.logger.RealtimeReporterType
import com.syritia.adplayer.analytics.logger.initRealtimeReporter
import com.syritia.adplayer.config.StoredSdkConfigProviderObject
import com.syritia.adplayer.storage.PersistentStorageFactoryObject
import com.syritia.adplayermp.utils.PlayerResult
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkProvider
import com.syritia.adplayermp.utils.SessionId
import com.syritia.standin.AdServerStandIn
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** What the upload work does: sends the closed batches (under Robolectric WorkManager runs no work: it takes the process for a secondary one). */
internal fun sendEvents(context: Context) = runBlocking {
    // Runs the worker's send synchronously with whatever storage and providers di holds at call
    // time, so its result reflects the batches stored at that moment.
    LoggerAnalyticsReportingWorker.sendEvents("test", context, lock.lock { di.get(SdkConfigProvider::class) },
        lock.lock { di.get(LoggerAnalyticsStorage::class) }, lock.lock { di.get(NetworkProvider::class) },
        lock.lock { di.get(AnalyticsDataProvider::class) })
}

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AnalyticsUploadTest {
    /** The stand-in's config with the analytics rules of a test. */
    private fun setUp(server: AdServerStandIn, config: JSONObject.() -> Unit): Context {
        // The lambda edits a copy parsed from the server's config, so a test can add or override
        // keys, e.g. analyticsRetries=2, without changing what the server serves.
        val json = JSONObject(server.sdkConfig()).apply(config)
        PersistentStorageFactoryObject.getDefaultStorage(RuntimeEnvironment.getApplication())
            .putString(StoredSdkConfigProviderObject.KEY_SDK_CONFIG, json.toString())
        // LoggerAnalyticsProvider is the only analytics provider passed in here.
        val context = initSdkDependencies(server, listOf(LoggerAnalyticsProvider()))
        // Initialized only after the edited config is stored and the dependencies exist, from the
        // default storage factory and the stored config provider.
        LoggerAnalyticsStorage.init(context, PersistentStorageFactoryObject, StoredSdkConfigProviderObject)
        initRealtimeReporter(RealtimeReporterType.ANALYTICS)
        lock.lock { di.get(Analytics::class) }.init(context)
        return context
    }

    @Test
    fun keepsAFailedBatchForItsTriesThenDropsIt() {
        AdServerStandIn().use { server ->
            val context = setUp(server) { put("analyticsRetries", 2) }
            val storage = lock.lock { di.get(LoggerAnalyticsStorage::class) }
            runBlocking {
                // nothing listens on port 9 of the loopback: every post fails
                storage.startBatch(BatchData(SessionId("s1"), "http://127.0.0.1:9/analytics", emptyMap(), 1L, 0, false, true))
                // One SESSION_END event goes into the batch opened for session s1, and
                // sessionEnded closes it, which makes it the one batch counted as waiting to be
                // sent.
                storage.addEvent(EventData(1L, AnalyticsEventType.SESSION_END.ordinal, mapOf("event" to "sessionEnd")))
                storage.sessionEnded()
            }
            // With analyticsRetries at 2, the first pass fails and the batch is kept (count 1).
            // The second pass reports Success and the count drops to 0, so the batch is dropped
            // once its tries are used up, even though none of its posts got through.
            assertTrue(sendEvents(context) is PlayerResult.Failure)
            assertEquals(1, runBlocking { storage.countBatchToSend() })
            assertTrue(sendEvents(context) is PlayerResult.Success)
            assertEquals(0, runBlocking { storage.countBatchToSend() })
        }
    }

    @Test
    fun uploadWorkWaitsForWhatTheConfigAsksAndBacksOffExponentially() {
        AdServerStandIn().use { server ->
            val context = setUp(server) {
                put("analyticsSchedule", true)
                put("scheduleRequireCharger", true)
                put("scheduleAllowMetered", false)
            }
            // Built from the stored config: scheduleRequireCharger true adds a charging
            // constraint, scheduleAllowMetered false asks for an unmetered network, and backoff is
            // exponential starting at 30,000 ms.
            val spec = LoggerAnalyticsReportingService.createWorkRequest(context).build().workSpec
            assertEquals(NetworkType.UNMETERED, spec.constraints.requiredNetworkType)
            assertTrue(spec.constraints.requiresCharging())
            assertEquals(BackoffPolicy.EXPONENTIAL, spec.backoffPolicy)
            assertEquals(30_000L, spec.backoffDelayDuration)
            // without a schedule any network will do, charging or not
            val unscheduled = LoggerAnalyticsReportingService.createWorkRequest().build().workSpec
            assertEquals(NetworkType.CONNECTED, unscheduled.constraints.requiredNetworkType)
            assertFalse(unscheduled.constraints.requiresCharging())
        }
    }
}
