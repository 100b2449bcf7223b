package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import am.mediastre.mediastreamplatformsdkandroid.R
import am.mediastre.mediastreamplatformsdkandroid.VelbeVel
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelCallback
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.viewpager.ViewPagerMediaHolder
import am.mediastre.standin.PlatformServerStandIn

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Collections

import org.json.JSONObject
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
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class ReelsFeedTest {
    private lateinit var server: PlatformServerStandIn

    @Before
    fun startServer() {
        server = PlatformServerStandIn.start()
        for (id in listOf("reel0", "r1", "r2", "r3")) server.addAudio("video", id, "Reel $id", 30)
        server.mediaInfo("video", "reel0").put(
            "player", JSONObject().put("type", "reels").put("reels", JSONObject().put("preload", 2).put("keepInMemory", 1))
        )
        server.setRelatedReels("reel0", "r1", "r2", "r3")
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

    private fun ViewPager2.holder(position: Int) =
        (getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position) as ViewPagerMediaHolder?

    /** Starts a player on "reel0" in a frame of an activity, as the bridge's view does. */
    private fun startPlayer(events: MutableList<String>): Pair<VelbeVel, FrameLayout> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val frame = FrameLayout(activity)
        activity.setContentView(frame)
        val config = VelbeVelConfig().apply {
            id = "reel0"
            playerId = "p1"
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP4
        }
        val player = VelbeVel(activity, config, frame, PlayerView(activity), activity.supportFragmentManager)
        player.addPlayerCallback(
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VelbeVelCallback::class.java)) { _, method, _ ->
                events.add(method.name)
                null
            } as VelbeVelCallback
        )
        return Pair(player, frame)
    }

    @Test
    fun aReelsPlayerShowsTheFeedPlaysTheSelectedReelLoadsTheRelatedOnesAndSendsItsMetrics() {
        val events = Collections.synchronizedList(ArrayList<String>())
        val (player, frame) = startPlayer(events)

        // The media info names a reels player: the feed takes the frame and plays the first reel.
        idleUntil("the feed") { frame.findViewById<ViewPager2>(R.id.viewPager) != null }
        val pager = frame.findViewById<ViewPager2>(R.id.viewPager)
        idleUntil("the first reel playing") { pager.holder(0)?.playerView?.player?.isPlaying == true }
        val first = pager.holder(0)!!.playerView.player!!
        assertEquals("reel0", first.currentMediaItem?.mediaId)
        val start = first.currentPosition
        idle(1500)
        assertTrue("position advances: $start -> ${first.currentPosition}", first.currentPosition > start + 1000)
        assertTrue(events.contains("onPlay"))

        // The player's pause and play reach the reel shown in its place.
        player.pause()
        assertFalse(first.isPlaying)
        player.play()
        idleUntil("the first reel playing again") { first.isPlaying }

        // The related reels of the first one follow it in the feed.
        idleUntil("the related reels") { (pager.adapter?.itemCount ?: 0) >= 4 }
        assertTrue(server.received.contains("GET /api/media/reel0/related/reels"))

        // Selecting the next page pauses the first reel and plays the second.
        pager.setCurrentItem(1, false)
        idleUntil("the second reel playing") { pager.holder(1)?.playerView?.player?.isPlaying == true }
        assertEquals("r1", pager.holder(1)!!.playerView.player!!.currentMediaItem?.mediaId)
        assertFalse(pager.holder(0)?.playerView?.player?.isPlaying == true)

        // A tap pauses it, and the reel's metrics go to the metrics server (the device is online).
        val connectivity = frame.context.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        fun sent() = synchronized(server.received) { server.received.count { it == "POST /inbound/v1/event/register/" } }
        val sentBefore = sent()
        pager.holder(1)!!.playerView.findViewById<android.view.View>(R.id.reels_controller_root).performClick()
        assertFalse(pager.holder(1)!!.playerView.player!!.isPlaying)
        idleUntil("the metrics") { sent() > sentBefore }

        player.releasePlayer()
        assertTrue(events.contains("onPlayerClosed"))
    }

    @Test
    fun anAdThatFailsToLoadIsDroppedFromTheFeed() {
        server.mediaInfo("video", "reel0").getJSONObject("player").getJSONObject("reels")
            .put("ads", JSONObject().put("url", server.baseUrl() + "/ads/vast.xml").put("interval", 2))
        val (player, frame) = startPlayer(Collections.synchronizedList(ArrayList<String>()))
        idleUntil("the feed") { frame.findViewById<ViewPager2>(R.id.viewPager) != null }
        val pager = frame.findViewById<ViewPager2>(R.id.viewPager)

        // reel0, r1, ad, r2, r3, ad: the ads come after every second reel.
        idleUntil("the related reels with their ads") { pager.adapter?.itemCount == 6 }
        // Next to the second page, the ad's page asks for its ad, which fails: r2 takes its place.
        pager.setCurrentItem(1, false)
        idleUntil("the ad dropped") { pager.adapter?.itemCount == 5 }
        idleUntil("r2 on the third page") {
            pager.holder(2)?.playerView?.player?.currentMediaItem?.mediaId == "r2"
        }
        player.releasePlayer()
    }
}
