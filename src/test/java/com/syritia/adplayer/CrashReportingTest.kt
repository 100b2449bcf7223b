package com.syritia.adplayer

import com.syritia.adplayer.analytics.crashreporitng.CrashReportingWorker
import com.syritia.adplayer.analytics.crashreporitng.CrashesHandler
import com.syritia.adplayer.analytics.crashreporitng.CrashesStorageFactoryObject
import com.syritia.adplayer.analytics.crashreporitng.initCrashesHandler
import com.syritia.adplayer.config.StoredSdkConfigProviderObject
import com.syritia.adplayer.storage.PersistentStorageFactoryObject
import com.syritia.adplayermp.utils.PlayerResult
import com.syritia.adplayer.utils.SessionDataObject
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkProvider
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
    private fun sdkCrash(): Throwable = IllegalStateException("outer", RuntimeException("root cause"))

    @Test
    fun storesSdkCrashesAndUploadsTheFullReportOnce() {
        AdServerStandIn().use { server ->
            PersistentStorageFactoryObject.getDefaultStorage(RuntimeEnvironment.getApplication())
                .putString(StoredSdkConfigProviderObject.KEY_SDK_CONFIG, server.sdkConfig())
            val context = initSdkDependencies(server)
            val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
            try {
                initCrashesHandler(context, PersistentStorageFactoryObject, CrashesStorageFactoryObject,
                    StoredSdkConfigProviderObject, SessionDataObject, 17)
                val storage = CrashesStorageFactoryObject.create(context)

                // a crash whose stack has no SDK frame is not the SDK's
                CrashesHandler.report(Exception("app's own").apply {
                    stackTrace = arrayOf(StackTraceElement("java.lang.Thread", "run", "Thread.java", 1))
                })
                runBlocking { assertEquals(0, storage.getUnsentExceptionsCount()) }

                repeat(2) { CrashesHandler.report(sdkCrash()) }
                runBlocking { assertEquals(2, storage.getExceptionsCount()) }

                // the scheduled work may have sent them already; a second pass then sends nothing
                val result = runBlocking {
                    CrashReportingWorker.sendExceptions(
                        lock.lock { di.get(NetworkProvider::class) }, storage, lock.lock { di.get(AnalyticsDataProvider::class) })
                }
                assertTrue(result is PlayerResult.Success)
                runBlocking { assertFalse(storage.hasUnsentExceptions()) }
                val posts = server.requests().filter { it.method == "POST" && it.path == "/crash" }.map { JSONObject(it.body) }
                assertEquals(2, posts.size)
                // the first send of an exception carries the stack trace, a repeat only the hash
                val full = posts.single { it.has("stackTrace") }
                assertEquals("root cause", full.getString("message"))
                assertEquals(full.getString("hash"), posts.single { !it.has("stackTrace") }.getString("hash"))
                assertTrue(full.getString("stackTrace").contains("CrashReportingTest.sdkCrash"))
            } finally {
                Thread.setDefaultUncaughtExceptionHandler(previousHandler)
                CrashesHandler.instance = null
            }
        }
    }
}
