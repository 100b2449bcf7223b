/*
 * Plays a media whose info turns comScore on, with a base measurement URL and custom labels, and
 * checks the streaming analytics events that appear in the "comScore" log and the labels they
 * carry. The PlayerRun rule sets up the server's content before each test. The @After step clears
 * comScore's process-wide client list and application name. The test plays, pauses, pauses again,
 * plays, seeks and releases the player, and expects one logged event per change of state, in that
 * order.
 */
package am.mediastre.mediastreamplatformsdkandroid.analytics.comscore

import am.mediastre.mediastreamplatformsdkandroid.PlayerRun
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig

import com.comscore.Analytics
import com.comscore.Configuration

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
class ComscoreAnalyticsManagerTest {
    @get:Rule
    val run = PlayerRun {
        addAudio("video", "tone1", "A tone", 30)
        // The comscore block turns the manager on; the measurement URL supplies the c1, c2 and
        // ns_st_pr labels, and comscore_customs adds c3.
        mediaInfo("video", "tone1")
            .put("comscore", JSONObject()
                .put("enabled", true)
                .put("base_measurement_url", "http://127.0.0.1/p?c1=2&c2=123&ns_st_pr=Show"))
            .put("comscore_customs", JSONObject().put("c3", "galneria"))
    }

    @After
    fun forgetPublisher() {
        // comScore's configuration is process-wide: the publisher and name added here are taken
        // out again for the tests that follow in this sandbox.
        val configuration = Analytics.getConfiguration()
        (Configuration::class.java.getDeclaredField("clients").apply { isAccessible = true }
            .get(configuration) as MutableList<*>).clear()
        configuration.setApplicationName(null)
    }

    /**
     * Each message begins with the event's name followed by a space, which the assertions split
     * on.
     */
    private fun comScoreLog(): List<String> =
        ShadowLog.getLogsForTag("comScore").map { it.msg }

    @Test
    fun thePlayersEventsReachStreamingAnalyticsWithTheMediaInfosLabels() {
        val player = run.player(VelbeVelConfig().apply {
            id = "tone1"
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP4
        })

        // Events reach the log asynchronously, so the test waits for the first play entry before
        // reading its labels.
        run.idleUntil("play") { comScoreLog().any { it.startsWith("play ") } }
        // The publisher 123 is the c2 value taken from the base measurement URL.
        assertTrue(comScoreLog().any { it.startsWith("start ") && it.contains("publisher 123") })
        val play = comScoreLog().first { it.startsWith("play ") }
        // The URL's parameters, the content's id, type and class, the media's program and the customs.
        assertTrue(play, play.startsWith("play session=1 {c1=2, c2=123, c3=galneria,"))
        assertTrue(play, play.contains("ns_st_ci=tone1") && play.contains("ns_st_ct=vc11") &&
            play.contains("ns_st_pr=Show") && play.contains("ns_st_ty=vod"))

        player.pause()
        run.idleUntil("pause") { comScoreLog().any { it.startsWith("pause ") } }
        // This pause comes while already paused and must add no event: the final list holds a
        // single pause.
        player.pause()
        player.play()
        // seekTo takes milliseconds, so this seeks to 20 s.
        player.seekTo(20_000L)
        run.idleUntil("seek") { comScoreLog().any { it.startsWith("seekStart ") } }
        player.releasePlayer()
        // Only these four event names are compared, so start and any other entries are left out of
        // the order check.
        assertEquals(
            listOf("play", "pause", "play", "seekStart", "end"),
            comScoreLog().map { it.substringBefore(' ') }
                .filter { it in listOf("play", "pause", "seekStart", "end") }
        )
    }
}
