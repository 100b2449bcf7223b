package am.mediastre.mediastreamplatformsdkandroid.analytics.konodrac

import am.mediastre.mediastreamplatformsdkandroid.PlayerRun
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class KonodracAnalyticsManagerTest {
    @get:Rule
    val run = PlayerRun {
        addAudio("video", "tone1", "A tone", 30)
        mediaInfo("video", "tone1").put("konodrac", JSONObject().put("enabled", true).put("dataset_id", "ds1"))
        System.setProperty("konodrac.server", baseUrl())
    }

    @After
    fun forgetServer() {
        System.clearProperty("konodrac.server")
    }

    /** The events sent, with their query strings. */
    private fun sent(): List<String> =
        ShadowLog.getLogsForTag("KonodracAnalytics").map { it.msg }.filter { it.startsWith("Sending event: ") }
            .map { it.removePrefix("Sending event: ") }

    @Test
    fun thePlayersEventsReachKonodracWithTheMediaInfosDatasetAndTheConfigsChannel() {
        val player = run.player(VelbeVelConfig().apply {
            id = "tone1"
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP4
            konodracChannel = "channel1"
        })
        run.idleUntil("firstplay") { sent().any { it.startsWith("firstplay ") } }
        player.pause()
        run.idleUntil("pause") { sent().any { it.startsWith("pause ") } }
        player.releasePlayer()

        assertEquals(listOf("mloaded", "firstplay", "pause", "dispose"), sent().map { it.substringBefore(' ') })
        // The second event is firstplay: cid is the media's id and pageType is VOD for this
        // on-demand media.
        assertTrue(sent()[1], sent()[1].contains("?event=firstplay&dataset=ds1&cid=tone1&channel=channel1&pageType=VOD&"))
        // The log records an event as sent; the server's received list is polled separately until
        // all four requests have arrived.
        run.idleUntil("the tracker's requests") { run.server.received.count { it == "GET /trackcl" } == 4 }
    }
}
