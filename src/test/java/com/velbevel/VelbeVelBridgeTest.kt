package com.velbevel

import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig
import am.mediastre.standin.PlatformServerStandIn

import android.os.Looper

import androidx.fragment.app.FragmentActivity

import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.velbevel.util.VelbeVelConfigUtil

import java.time.Duration

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.facebook.react.bridge"], shadows = [ShadowArguments::class])
class VelbeVelBridgeTest {
    private lateinit var server: PlatformServerStandIn

    @Before
    fun startServer() {
        server = PlatformServerStandIn.start()
        server.addAudio("video", "tone1", "A tone", 30)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    private fun idle(ms: Long) {
        repeat((ms / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    private fun idleUntil(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            if (condition()) return
            idle(50)
        }
        throw AssertionError("timed out waiting for $what ${server.received}")
    }

    /** As the host does: the package's module and view manager, a view made with a `config` map. */
    private fun start(): Triple<HostReactContext, VelbeVelModule, VelbeVelView> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val context = HostReactContext(activity)
        val pkg = VelbeVelPackage()
        val module = pkg.createNativeModules(context).single() as VelbeVelModule
        val manager = pkg.createViewManagers(context).single() as VelbeVelViewManager
        val props = JavaOnlyMap.of("config", JavaOnlyMap.of("id", "tone1", "audioVideoFormat", "mp4"))
        val view = manager.createView(7, ThemedReactContext(context, activity), ReactStylesDiffMap(props), null, null)
        activity.setContentView(view)
        return Triple(context, module, view)
    }

    @Test
    fun theConfigMapBuildsThePlayerConfig() {
        val config = VelbeVelConfigUtil.create(JavaOnlyMap.of(
            "id", "tone1", "live", true, "audio", true, "audioVideoFormat", "mpd", "volume", 40, "startAt", 12))
        assertEquals("tone1", config.id)
        assertEquals(VelbeVelConfig.VideoTypes.LIVE, config.type)
        assertEquals(VelbeVelConfig.PlayerType.AUDIO, config.playerType)
        assertEquals(VelbeVelConfig.AudioVideoFormat.DASH, config.videoFormat)
        assertEquals(0.4f, config.volume)
        assertEquals(12, config.startAt)
        // Mute wins over the volume; an absent start leaves the player's own.
        val muted = VelbeVelConfigUtil.create(JavaOnlyMap.of("id", "tone1", "mute", true, "volume", 40))
        assertEquals(0f, muted.volume)
        assertEquals(-1, muted.startAt)
    }

    @Test
    fun thePlayersEventsReachTheEmitterUnderTheViewsId() {
        val (context, _, view) = start()
        idleUntil("play") { "play" in context.names() }
        idleUntil("timeUpdate") { context.events.any { it.name == "timeUpdate" && it.payload!!.getDouble("val") >= 1.0 } }
        assertTrue(server.received.contains("GET /video/tone1.json"))
        assertTrue(context.names().containsAll(listOf("ready", "durationUpdate")))
        assertTrue(context.events.all { it.viewId == view.id && view.id == 7 })
        view.releasePlayer()
    }

    @Test
    fun moduleCommandsActOnThePlayerOfTheView() {
        val (context, module, view) = start()
        idleUntil("playing") { view.player.isPlaying }

        module.pause()
        idle(200)
        assertFalse(view.player.isPlaying)
        assertTrue("pause" in context.names())

        // Whole seconds: 20.7 s seeks to 20 s.
        module.seekTo(20.7)
        idleUntil("seek") { view.player.currentPosition >= 20_000L }
        assertEquals(20_000L, view.player.currentPosition)

        module.play()
        idleUntil("playing again") { view.player.isPlaying }
        view.releasePlayer()
    }
}
