package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.standin.PlatformServerStandIn

import android.os.Looper
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView

import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Collections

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

@RunWith(RobolectricTestRunner::class)
class VelbeVelPlaybackTest {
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

    /** Lets the main looper run for [ms] of (Robolectric) time, in small steps. */
    private fun idle(ms: Long) {
        repeat((ms / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /** Loading runs on real threads, the position on Robolectric's clock: waits up to 30 s. */
    private fun idleUntil(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            if (condition()) return
            idle(50)
        }
        throw AssertionError("timed out waiting for $what ${server.received}")
    }

    @Test
    fun playsTheConfigsMediaFromTheServerAndActsOnItsControls() {
        // As the bridge's view does: an activity, a frame, a player view, the fragment manager.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val frame = FrameLayout(activity)
        activity.setContentView(frame)
        val config = VelbeVelConfig().apply {
            id = "tone1"
            type = VelbeVelConfig.VideoTypes.VOD
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP4
            notificationImageUrl = server.baseUrl() + "/img/default.jpg"
        }
        val player = VelbeVel(activity, config, frame, PlayerView(activity), activity.supportFragmentManager)
        val events = Collections.synchronizedList(ArrayList<String>())
        player.addPlayerCallback(
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VelbeVelCallback::class.java)) { _, method, _ ->
                events.add(method.name)
                null
            } as VelbeVelCallback
        )

        idleUntil("READY") { player.msPlayer?.playbackState == Player.STATE_READY }
        assertTrue(server.received.contains("GET /video/tone1.json"))
        assertEquals("A tone", player.mediaInfo?.title)
        assertTrue(events.contains("onReady"))
        idleUntil("playing") { player.isPlaying }
        assertTrue(events.contains("onPlay"))

        val start = player.currentPosition
        idle(2000)
        assertTrue("position advances: $start -> ${player.currentPosition}", player.currentPosition > start + 1000)

        player.pause()
        idle(200)
        assertFalse(player.isPlaying)
        assertTrue(events.contains("onPause"))
        val paused = player.currentPosition
        idle(1000)
        assertEquals(paused, player.currentPosition)

        player.seekTo(20_000L)
        idleUntil("seek") { player.msPlayer?.playbackState == Player.STATE_READY && player.currentPosition >= 20_000L }
        assertTrue("duration ${player.getDuration()}", player.getDuration() in 29_000L..31_000L)

        player.play()
        idle(1000)
        assertTrue(player.isPlaying)
        assertTrue(player.currentPosition > 20_000L)

        // The settings dialog (the TV one on a television) changes the player's speed.
        val uiModeManager = activity.getSystemService(android.app.UiModeManager::class.java)
        shadowOf(uiModeManager).setCurrentModeType(android.content.res.Configuration.UI_MODE_TYPE_TELEVISION)
        player.showSettingsMenu()
        idle(200)
        val dialog = activity.supportFragmentManager.findFragmentByTag("TVSettingsDialog") as TVSettingsDialog
        val speeds = dialog.requireDialog().findViewById<android.view.ViewGroup>(R.id.speed_options_container)
        speeds.findViewWithTag<android.view.View>(1.5f).performClick()
        assertEquals(1.5f, player.msPlayer!!.playbackParameters.speed)

        player.releasePlayer()
        assertTrue(events.contains("onPlayerClosed"))
    }

    @Test
    fun aMediaTheServerRefusesShowsItsMessageAndReportsTheErrorWithoutPreparing() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val frame = FrameLayout(activity)
        activity.setContentView(frame)
        val config = VelbeVelConfig().apply {
            id = "missing"
            needReload = true
        }
        val player = VelbeVel(activity, config, frame, PlayerView(activity), activity.supportFragmentManager)
        val errors = Collections.synchronizedList(ArrayList<String?>())
        player.addPlayerCallback(
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VelbeVelCallback::class.java)) { _, method, args ->
                if (method.name == "onError") errors.add(args[0] as String?)
                null
            } as VelbeVelCallback
        )

        idleUntil("onError") { errors.isNotEmpty() }
        assertEquals(listOf<String?>("Not found"), errors)
        val message = player.msplayerView!!.findViewById<android.widget.TextView>(R.id.message_text_view)
        assertEquals("Not found", message.text.toString())
        assertEquals(Player.STATE_IDLE, player.msPlayer!!.playbackState)
        player.releasePlayer()
    }
}
