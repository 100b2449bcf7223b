package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.standin.PlatformServerStandIn

import android.os.Looper
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView

import java.lang.reflect.Proxy
import java.time.Duration

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VelbeVelServiceWithSyncTest {
    private lateinit var server: PlatformServerStandIn

    @Before
    fun startServer() {
        server = PlatformServerStandIn.start()
        server.addAudio("live-stream", "radio1", "A radio", 60)
        server.setCurrentSong(
            "radio1",
            org.json.JSONObject().put("song_code", "Song A").put("artist_code", "Artist A").put("image_src", "img/a.jpg")
        )
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun audioServiceStartsItsPlayerInAMediaSessionAndReportsTheNowPlayingSong() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val config = VelbeVelConfig().apply {
            id = "radio1"
            type = VelbeVelConfig.VideoTypes.LIVE
            playerType = VelbeVelConfig.PlayerType.AUDIO
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP3
            notificationImageUrl = server.baseUrl() + "/img/default.jpg"
        }
        val songs = java.util.Collections.synchronizedList(ArrayList<org.json.JSONObject>())
        val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VelbeVelCallback::class.java)) { _, method, args ->
            if (method.name == "onLiveAudioCurrentSongChanged") songs.add(args[0] as org.json.JSONObject)
            null
        } as VelbeVelCallback
        VelbeVelServiceWithSync.initializeService(
            activity, activity, config, FrameLayout(activity), PlayerView(activity),
            MediastreamMiniPlayerConfig(), true, "account1", callback
        )

        val service = Robolectric.buildService(VelbeVelServiceWithSync::class.java).create().get()
        val session = service.mediaLibrarySession
        assertNotNull(session)
        val player = VelbeVelServiceWithSync.getMsPlayer()!!
        assertSame(player.msPlayer, session!!.player)

        // Loading runs on real threads, the position on Robolectric's clock: wait up to 30 s.
        val deadline = System.currentTimeMillis() + 30_000
        while (!(player.msPlayer?.playbackState == Player.STATE_READY && player.currentPosition > 1000 && songs.isNotEmpty()) &&
            System.currentTimeMillis() < deadline
        ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        assertTrue(server.received.toString(), server.received.contains("GET /live-stream/radio1.json"))
        assertTrue("position ${player.currentPosition}", player.currentPosition > 1000)
        // The live audio's now-playing song reaches the callbacks once.
        assertTrue(server.received.contains("GET /events/currentSong/radio1.json"))
        assertEquals(1, songs.size)
        assertEquals("Song A", songs[0].getString("song"))
        assertEquals("Artist A", songs[0].getString("artist"))
        session.release()
        player.releasePlayer()
    }
}
