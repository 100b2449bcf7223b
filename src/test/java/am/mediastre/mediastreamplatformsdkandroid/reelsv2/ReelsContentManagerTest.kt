package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import am.mediastre.mediastreamplatformsdkandroid.model.config.ReelsAdsConfigModel
import am.mediastre.standin.PlatformServerStandIn

import android.os.Looper

import java.time.Duration

import org.json.JSONObject

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReelsContentManagerTest {
    private lateinit var server: PlatformServerStandIn

    @Before
    fun startServer() {
        server = PlatformServerStandIn.start()
        for (id in listOf("r1", "r2", "r3", "r4")) server.addAudio("video", id, "Reel $id", 5)
        server.setRelatedReels("start", "r1", "r2", "r3", "r4")
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /**
     * The callback is awaited by idling the paused main looper in 50 ms steps, so posted work
     * runs, and by sleeping 5 ms so other threads make progress. After 30 s the test fails, and
     * the message lists the server's received requests.
     */
    private fun fetch(manager: ReelsContentManager, lastItemId: String): Pair<Int, Int> {
        var result: Pair<Int, Int>? = null
        manager.fetchNextBatch(lastItemId) { start, count -> result = Pair(start, count) }
        val deadline = System.currentTimeMillis() + 30_000
        while (result == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        return result ?: throw AssertionError("no batch ${server.received}")
    }

    @Test
    fun batchesTakeTheRelatedReelsInTurnWithAnAdAfterEverySecond() {
        val provider = DynamicMediaProvider()
        val manager = ReelsContentManager(
            RuntimeEnvironment.getApplication(), "p1", server.baseUrl(), provider,
            ReelsAdsConfigModel(url = server.baseUrl() + "/ad.xml", interval = 2)
        )

        // Two of the four related reels and an ad; the other two are kept for the next batch.
        assertEquals(Pair(0, 3), fetch(manager, "start"))
        // Asking after r2 gives the next batch at position 3: r3, r4 and an ad fill items 3 to 5.
        assertEquals(Pair(3, 3), fetch(manager, "r2"))
        // There is only one related request, so the second batch comes from the two reels kept
        // back after the first.
        assertEquals(1, server.received.count { it.endsWith("/related/reels") })
        val items = (0 until provider.getItemCount()).map { provider.getReelItem(it)!! }
        assertEquals(listOf("r1", "r2", "ad", "r3", "r4", "ad"), items.map { if (it.isAd) "ad" else it.id })
        assertEquals("Reel r3", items[3].title)
        assertTrue(items[3].videoUrl, items[3].videoUrl.startsWith(server.baseUrl() + "/media/r3.mp3?uid=u-r3&pid=pb-r3&sid=s-r3"))
        manager.release()
    }

    @Test
    fun aSourceEntryWithNoValueLeavesTheReelInTheBatch() {
        // r1's dash entry is set to JSON null, and the reel must still be kept in the batch.
        server.mediaInfo("video", "r1").getJSONObject("src").put("dash", JSONObject.NULL)
        val provider = DynamicMediaProvider()
        val manager = ReelsContentManager(RuntimeEnvironment.getApplication(), "p1", server.baseUrl(), provider)

        // With no ads config, the first batch is two reels and no ad: start 0, count 2.
        assertEquals(Pair(0, 2), fetch(manager, "start"))
        assertEquals("r1", provider.getReelItem(0)!!.id)
        manager.release()
    }
}
