/*
 * Covers crash reporting from capture to upload. CrashesHandler.report stores a throwable only
 * when its stack passes the SDK check. CrashReportingWorker.sendExceptions then posts the stored
 * reports to /crash, and afterwards none is left unsent. The first test installs the handler
 * through initCrashesHandler, so it saves and restores the thread's default uncaught handler and
 * clears CrashesHandler.instance. The second test stores reports by hand and lets the CRASH
 * realtime reporter send them at start, because its config sets crashReportSendRealtimeAfterSec to
 * 0.
 */
package com.syritia.adplayer

import com.syritia.adplayer.analytics.crashreporitng.CrashReportingWorker
import com.syritia.adplayer.analytics.crashreporitng.CrashesHandler
import com.syritia.adplayer.analytics.crashreporitng.CrashesStorageFactoryObject
import com.syritia.adplayer.analytics.crashreporitng.ExceptionInfo
import com.syritia.adplayer.analytics.logger.RealtimeReporter
import com.syritia.adplayer.analytics.logger.RealtimeReporterType
import com.syritia.adplayer.analytics.logger.initRealtimeReporter
import com.syritia.adplayer.analytics.crashreporitng.initCrashesHandler
import com.syritia.adplayer.config.StoredSdkConfigProviderObject
import com.syritia.adplayer.storage.PersistentStorageFactoryObject
import com.syritia.adplayermp.utils.PlayerResult
import com.syritia.adplayer.utils.SessionDataObject
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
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

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CrashReportingTest {
    /**
     * The cause holds the message the report is expected to carry ("root cause"). Because the
     * throwable is built here, its stack includes CrashReportingTest.sdkCrash, which the upload
     * check looks for.
     */
    private fun sdkCrash(): Throwable = IllegalStateException("outer", RuntimeException("root cause"))

    @Test
    fun storesSdkCrashesAndUploadsTheFullReportOnce() {
        AdServerStandIn().use { server ->
            PersistentStorageFactoryObject.getDefaultStorage(RuntimeEnvironment.getApplication())
                .putString(StoredSdkConfigProviderObject.KEY_SDK_CONFIG, server.sdkConfig())
            val context = initSdkDependencies(server)
            // Kept so the finally block can put back the default handler that was in place before
            // initCrashesHandler, whatever the test's outcome.
            val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
            try {
                initCrashesHandler(context, PersistentStorageFactoryObject, CrashesStorageFactoryObject,
                    StoredSdkConfigProviderObject, SessionDataObject, 17)
                val storage = CrashesStorageFactoryObject.create(context)

                // a crash whose stack has no SDK frame is not the SDK's
                CrashesHandler.report(Exception("app's own").apply {
                    // This single java.lang.Thread frame replaces the real stack, which would
                    // otherwise contain this test's own frames.
                    stackTrace = arrayOf(StackTraceElement("java.lang.Thread", "run", "Thread.java", 1))
                })
                runBlocking { assertEquals(0, storage.getUnsentExceptionsCount()) }

                // Counted relative to what storage already holds, so the two reports below must
                // add exactly 2.
                val before = runBlocking { storage.getExceptionsCount() }
                // The same crash reported twice gives the same hash. The upload check below
                // therefore expects one full report and one repeat that carries only the hash.
                repeat(2) { CrashesHandler.report(sdkCrash()) }
                runBlocking { assertEquals(before + 2, storage.getExceptionsCount()) }

                // the scheduled work may have sent them already; a second pass then sends nothing
                val result = runBlocking {
                    CrashReportingWorker.sendExceptions(
                        lock.lock { di.get(NetworkProvider::class) }, storage, lock.lock { di.get(AnalyticsDataProvider::class) })
                }
                assertTrue(result is PlayerResult.Success)
                runBlocking { assertFalse(storage.hasUnsentExceptions()) }
                // Exactly two /crash posts are expected in total, however the sends split between
                // the scheduled work and this pass.
                val posts = server.requests().filter { it.method == "POST" && it.path == "/crash" }.map { JSONObject(it.body) }
                assertEquals(2, posts.size)
                // the first send of an exception carries the stack trace, a repeat only the hash
                val full = posts.single { it.has("stackTrace") }
                assertEquals("root cause", full.getString("message"))
                assertEquals(full.getString("hash"), posts.single { !it.has("stackTrace") }.getString("hash"))
                assertTrue(full.getString("stackTrace").contains("CrashReportingTest.sdkCrash"))
            } finally {
                Thread.setDefaultUncaughtExceptionHandler(previousHandler)
                // Cleared so that a later test does not find this test's handler still set.
                CrashesHandler.instance = null
            }
        }
    }

    @Test
    fun sendsStoredReportsAtStartWhenTheConfigAsksForNoWaitAndKeepsThoseThatFail() {
        AdServerStandIn().use { server ->
            PersistentStorageFactoryObject.getDefaultStorage(RuntimeEnvironment.getApplication()).putString(
                StoredSdkConfigProviderObject.KEY_SDK_CONFIG,
                JSONObject(server.sdkConfig()).put("crashReportSendRealtimeAfterSec", 0).toString())
            // The config stored just above sets crashReportSendRealtimeAfterSec to 0, which is
            // what lets the reporter started below send the reports at once.
            val context = initSdkDependencies(server)
            val storage = CrashesStorageFactoryObject.create(context)
            runBlocking {
                // Each ExceptionInfo carries its own upload URL, so one report can point at the
                // server and the other at the unreachable address.
                storage.saveException(ExceptionInfo(1L, server.baseUrl() + "/crash",
                    "stored", "at com.syritia.adplayer.X", "h1", SessionId("s1"), 17, emptyMap()))
                // nothing listens on port 9 of the loopback: this one can't be sent
                storage.saveException(ExceptionInfo(2L, "http://127.0.0.1:9/crash",
                    "stored", "at com.syritia.adplayer.Y", "h2", SessionId("s1"), 17, emptyMap()))
            }
            // The reporter is created and started only after both reports are saved, so its first
            // pass finds them both.
            initRealtimeReporter(RealtimeReporterType.CRASH)
            lock.lock { di.get(RealtimeReporter::class, RealtimeReporterType.CRASH.diKey) }.start()

            assertEquals("h1", JSONObject(server.awaitRequest("/crash", 10_000)!!.body).getString("hash"))
            val deadline = System.currentTimeMillis() + 10_000
            // Polls every 20 ms, for up to 10 s, until the sent report no longer counts as unsent,
            // and only then reads the unsent list.
            while (runBlocking { storage.getUnsentExceptionsCount() } > 1 && System.currentTimeMillis() < deadline) Thread.sleep(20)
            // the failed one stays to be sent again, and the pass reports the failure
            assertEquals(listOf("h2"), runBlocking { storage.getUnsentExceptions() }.map { it.exceptionInfo.hash })
            val again = runBlocking {
                CrashReportingWorker.sendExceptions(
                    lock.lock { di.get(NetworkProvider::class) }, storage, lock.lock { di.get(AnalyticsDataProvider::class) })
            }
            // A second pass retries h2, fails again and reports Failure. The server still holds
            // only the one /crash request, the one from h1.
            assertTrue(again is PlayerResult.Failure)
            assertEquals(1, server.requests().count { it.path == "/crash" })
        }
    }
}
