package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import am.mediastre.mediastreamplatformsdkandroid.PlayerRun
import am.mediastre.mediastreamplatformsdkandroid.R
import am.mediastre.mediastreamplatformsdkandroid.VelbeVel
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.viewpager.ViewPagerMediaHolder

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class ReelsFeedTest {
    @get:Rule
    val run = PlayerRun {
        for (id in listOf("reel0", "r1", "r2", "r3")) addAudio("video", id, "Reel $id", 30)
        mediaInfo("video", "reel0").put(
            "player", JSONObject().put("type", "reels").put("reels", JSONObject().put("preload", 2).put("keepInMemory", 1))
        )
        setRelatedReels("reel0", "r1", "r2", "r3")
    }

    private fun ViewPager2.holder(position: Int) =
        (getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position) as ViewPagerMediaHolder?

    /** Starts a player on "reel0" in a frame of an activity, as the bridge's view does. */
    private fun startPlayer(events: PlayerRun.Recorder): Pair<VelbeVel, FrameLayout> {
        val activity = run.activity()
        val player = run.player(VelbeVelConfig().apply {
            id = "reel0"
            playerId = "p1"
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP4
        }, activity)
        player.addPlayerCallback(events.callback)
        return Pair(player, activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as FrameLayout)
    }

    @Test
    fun aReelsPlayerShowsTheFeedPlaysTheSelectedReelLoadsTheRelatedOnesAndSendsItsMetrics() {
        val events = PlayerRun.Recorder()
        val (player, frame) = startPlayer(events)

        // The media info names a reels player: the feed takes the frame and plays the first reel.
        run.idleUntil("the feed") { frame.findViewById<ViewPager2>(R.id.viewPager) != null }
        val pager = frame.findViewById<ViewPager2>(R.id.viewPager)
        run.idleUntil("the first reel playing") { pager.holder(0)?.playerView?.player?.isPlaying == true }
        val first = pager.holder(0)!!.playerView.player!!
        assertEquals("reel0", first.currentMediaItem?.mediaId)
        val start = first.currentPosition
        run.idle(1500)
        assertTrue("position advances: $start -> ${first.currentPosition}", first.currentPosition > start + 1000)
        assertTrue(events.names().contains("onPlay"))

        // The player's pause and play reach the reel shown in its place.
        player.pause()
        assertFalse(first.isPlaying)
        player.play()
        run.idleUntil("the first reel playing again") { first.isPlaying }

        // The related reels of the first one follow it in the feed.
        run.idleUntil("the related reels") { (pager.adapter?.itemCount ?: 0) >= 4 }
        assertTrue(run.server.received.contains("GET /api/media/reel0/related/reels"))

        // Selecting the next page pauses the first reel and plays the second.
        pager.setCurrentItem(1, false)
        run.idleUntil("the second reel playing") { pager.holder(1)?.playerView?.player?.isPlaying == true }
        assertEquals("r1", pager.holder(1)!!.playerView.player!!.currentMediaItem?.mediaId)
        assertFalse(pager.holder(0)?.playerView?.player?.isPlaying == true)

        // A tap pauses it, and the reel's metrics go to the metrics server (the device is online).
        val connectivity = frame.context.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        fun sent() = synchronized(run.server.received) { run.server.received.count { it == "POST /inbound/v1/event/register/" } }
        val sentBefore = sent()
        pager.holder(1)!!.playerView.findViewById<android.view.View>(R.id.reels_controller_root).performClick()
        assertFalse(pager.holder(1)!!.playerView.player!!.isPlaying)
        run.idleUntil("the metrics") { sent() > sentBefore }

        player.releasePlayer()
        assertTrue(events.names().contains("onPlayerClosed"))
    }

    @Test
    fun anAdThatFailsToLoadIsDroppedFromTheFeed() {
        run.server.mediaInfo("video", "reel0").getJSONObject("player").getJSONObject("reels")
            .put("ads", JSONObject().put("url", run.server.baseUrl() + "/ads/vast.xml").put("interval", 2))
        val (player, frame) = startPlayer(PlayerRun.Recorder())
        run.idleUntil("the feed") { frame.findViewById<ViewPager2>(R.id.viewPager) != null }
        val pager = frame.findViewById<ViewPager2>(R.id.viewPager)

        // reel0, r1, ad, r2, r3, ad: the ads come after every second reel.
        run.idleUntil("the related reels with their ads") { pager.adapter?.itemCount == 6 }
        // Next to the second page, the ad's page asks for its ad, which fails: r2 takes its place.
        pager.setCurrentItem(1, false)
        run.idleUntil("the ad dropped") { pager.adapter?.itemCount == 5 }
        run.idleUntil("r2 on the third page") {
            pager.holder(2)?.playerView?.player?.currentMediaItem?.mediaId == "r2"
        }
        player.releasePlayer()
    }
}
