package com.syritia.adplayer

import android.app.Activity
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Looper
import androidx.startup.InitializationProvider
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.analytics.AnalyticsEventType
import com.syritia.adplayer.analytics.logger.LoggerAnalyticsStorage
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.utils.PlayerResult
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The app's start (App), with the manifest's start-up entry that sets the process lifecycle going:
 * the app going to the background ends the ad player's session, which closes its batch for the
 * upload work. Its own sandbox: the start-up entry runs once a sandbox. The batch takes the
 * analytics URL of the config in force when the session starts, the default one (the config is
 * refreshed after), so the SDK's own hosts go to the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.syritia.adplayer.upload"])
class AnalyticsUploadAppTest : AdPlayerAppTest() {
    companion object {
        private const val FIXED_HOSTS = "com.syritia.adplayer.fixedHosts"
        private var fixedHosts: String? = null

        @JvmStatic
        @BeforeClass
        fun analyticsRules() {
            server.sdkConfigOptions = "\"analyticsMaxBatchSize\":2,\"analyticsReportEvents\":[" +
                listOf(AnalyticsEventType.SESSION_START, AnalyticsEventType.SESSION_END, AnalyticsEventType.ERROR)
                    .joinToString(",") { it.ordinal.toString() } + "],"
            fixedHosts = System.setProperty(FIXED_HOSTS, server.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun restoreHosts() {
            fixedHosts?.let { System.setProperty(FIXED_HOSTS, it) } ?: System.clearProperty(FIXED_HOSTS)
        }
    }

    @Test
    fun appGoingToTheBackgroundUploadsTheSessionBatchInChunksWithItsSummary() {
        readyTag()
        // Robolectric installs no provider of the manifest: the manifest's start-up entry is
        // installed as Android does, from what the package manager read from the manifest.
        val app = RuntimeEnvironment.getApplication()
        val startup = app.packageManager.getProviderInfo(ComponentName(app, InitializationProvider::class.java), PackageManager.GET_META_DATA)
        Robolectric.buildContentProvider(InitializationProvider::class.java).create(startup)
        val analytics = lock.lock { di.get(Analytics::class) }
        repeat(3) { analytics.onAnalyticsEventSync(AnalyticsEvent.Error("e$it")) }
        val storage = lock.lock { di.get(LoggerAnalyticsStorage::class) }
        assertEquals(0, runBlocking { storage.countBatchToSend() })

        // in the foreground the session goes on; once the app leaves it (the process lifecycle
        // reports the stop 700 ms later), it ends
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(500)
        assertEquals(0, runBlocking { storage.countBatchToSend() })
        activity.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitFor("the session's end") { runBlocking { storage.countBatchToSend() } == 1 }
        assertTrue(sendEvents(app) is PlayerResult.Success)
        val posts = server.requests().filter { it.method == "POST" && it.path.startsWith("/?") }
        // session start, three errors and the summary, two a chunk, one event a line
        assertEquals(listOf(2, 2, 1), posts.map { it.body.lines().size })
        val events = posts.flatMap { post -> post.body.lines().map { JSONObject(it) } }
        assertEquals(listOf("sessionStart", "error", "error", "error", "sessionEnd"), events.map { it.getString("event") })
        assertEquals(3, events.last().getInt("errorsCount"))
        assertTrue(events.all { it.getString("sessionId") == events.first().getString("sessionId") })
        activity.destroy()
    }
}
