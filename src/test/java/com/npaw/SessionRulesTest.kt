/*
 * Covers three sets of session rules. ExpirationManager expires a session after an idle timeout or
 * a maximum duration, measured on Robolectric's system clock. The request queues of an app session
 * and of a video view reject requests beyond their limits while no configuration can arrive.
 * ParamsRepositoryImpl takes each parameter from the highest-priority provider that answers, and
 * extra values passed in override every provider.
 */
package com.npaw

import android.os.SystemClock
import com.npaw.analytics.video.player.PlayerAdapter
import com.npaw.core.sessions.ExpirationManager
import com.npaw.core.util.StringUtil
import com.npaw.shared.core.nqs.Config
import com.npaw.shared.core.params.Param
import com.npaw.shared.core.params.repository.ParamsProviders
import com.npaw.shared.core.params.repository.ParamsRepositoryImpl
import com.npaw.shared.core.sessions.Session
import com.npaw.standin.AnalyticsServers
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SessionRulesTest {

    /**
     * A bare Session with a fixed token, enough for ExpirationManager to change its state.
     */
    private class TestSession : Session(Config(token = "t"), null)

    @Test
    fun sessionExpiresWhenIdleOrTooLong() {
        val idle = TestSession().apply { updateState(Session.State.READY) }
        /**
         * Idle timeout 1 s, maximum duration 10 s.
         */
        val idleManager = ExpirationManager(idle, timeoutMs = 1_000, maxDurationMs = 10_000)
        /**
         * The request sets the moment that idle time is measured from.
         */
        idleManager.onRequestSent()
        ShadowSystemClock.advanceBy(Duration.ofMillis(900))
        assertEquals(false, idleManager.isExpired())
        ShadowSystemClock.advanceBy(Duration.ofMillis(200))
        /**
         * 900 + 200 = 1100 ms since the last request, past the 1000 ms timeout, so the session is
         * expected to expire with state EXPIRED and reason IDLE.
         */
        assertEquals(true, idleManager.isExpired())
        assertEquals(Session.State.EXPIRED, idle.state)
        assertEquals(ExpirationManager.ExpirationReason.IDLE, idleManager.expirationReason)

        val long = TestSession().apply { updateState(Session.State.READY) }
        val longManager = ExpirationManager(long, timeoutMs = 1_000, maxDurationMs = 2_500)
        /**
         * Each request resets the idle time, so no 900 ms gap reaches the 1000 ms timeout. Three
         * rounds add up to 2700 ms, past the 2500 ms maximum.
         */
        repeat(3) {
            longManager.onRequestSent()
            ShadowSystemClock.advanceBy(Duration.ofMillis(900))
        }
        assertEquals(true, longManager.isExpired())
        assertEquals(ExpirationManager.ExpirationReason.MAX_DURATION, longManager.expirationReason)
    }

    @Test
    fun requestQueuesTakeAtMostTheirLimitWhileWaitingForTheConfig() {
        // No config can be had: the session stays in INIT and keeps its requests queued. With its
        // start request, the queue takes 101 (one more while the loop holds one out).
        val servers = AnalyticsServers().also { it.close() }
        NpawPlugin.httpClient = servers.client()
        val plugin = NpawPlugin(RuntimeEnvironment.getApplication(), "account1")
        plugin.session.start()
        val session = plugin.session.activeSession!!
        val failed = AtomicInteger()
        // 150 events plus the start make 151 requests. With room for 101, that rejects 50, or 49
        // when the loop holds one out.
        repeat(150) { session.execute("infinity/session/event", mapOf("n" to "$it"), {}, { failed.incrementAndGet() }) }
        assertTrue("rejected ${failed.get()}", failed.get() in 49..50)

        // A video view's queue takes 26, its init included.
        val video = plugin.videoBuilder(object : PlayerAdapter<Any?>(null, null) {})
        video.fireInit()
        val end = System.currentTimeMillis() + 5000
        // Waits up to 5 seconds for the view to be initialized, then 100 ms more before filling
        // the queue.
        while (!video.flagsState.isInitialized && System.currentTimeMillis() < end) Thread.sleep(10)
        Thread.sleep(100)
        val videoFailed = AtomicInteger()
        // 40 events plus the init make 41 against the 26 the queue takes: 15 rejected, or 14 while
        // one is held out.
        repeat(40) { video.forceExecute("infinity/video/event", mapOf("n" to "$it"), {}, { videoFailed.incrementAndGet() }) }
        assertTrue("rejected ${videoFailed.get()}", videoFailed.get() in 14..15)
        plugin.destroy()
    }

    /**
     * Answers title and live at priority 1 and rendition at the default priority.
     */
    class LowProvider {
        @Param(key = "title", priority = 1) fun title() = "low"
        @Param(key = "live", priority = 1) fun live() = false
        @Param(key = "rendition") fun rendition() = "720p"
    }

    /**
     * At priority 5, live answers null and rendition throws, so both are expected to fall back to
     * LowProvider. metrics is answered only here.
     */
    class HighProvider {
        @Param(key = "title", priority = 5) fun title() = "high"
        @Param(key = "live", priority = 5) fun live(): Boolean? = null
        @Param(key = "rendition", priority = 5) fun rendition(): String = throw IllegalStateException("no player")
        @Param(key = "metrics", priority = 5) fun metrics() = mapOf("fps" to 25)
    }

    @Test
    fun paramsComeFromTheHighestPriorityProviderThatAnswers() {
        val repository = ParamsRepositoryImpl(object : ParamsProviders {
            override val providers: List<Any> = listOf(LowProvider(), HighProvider())
        }, stringUtils = StringUtil)

        // "unknown" has no provider and is expected to be absent from the result. extra is passed
        // through as given.
        val params = repository.getParams(listOf("title", "live", "rendition", "metrics", "unknown"), mapOf("extra" to "1"))

        // Values come back as strings: false becomes "false" and the map becomes its JSON text.
        assertEquals(
            mapOf("title" to "high", "live" to "false", "rendition" to "720p", "metrics" to "{\"fps\":25}", "extra" to "1"),
            params
        )
        // A value passed in is expected to win even over the highest-priority provider.
        assertEquals("override", repository.getParams(listOf("title"), mapOf("title" to "override"))["title"])
    }
}
