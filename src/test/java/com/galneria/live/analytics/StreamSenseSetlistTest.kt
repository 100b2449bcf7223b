/*
 * Plays a clip through the Clip rule with a StreamSenseSetlist as its only listener. It then reads
 * both the StreamSenseMessages singleton's state and labels and the actions logged under
 * AnalyticsHelper.TAG, from ready to end.
 */
package com.galneria.live.analytics

import com.cyvirix.video.mediastream.Clip
import com.galneria.live.modelo.Video
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StreamSenseSetlistTest {
    @get:Rule
    val clip = Clip(3)

    /**
     * Takes the text between "action=" and " label" from each logged message, e.g. "...
     * action=mediaReady label=x" gives "mediaReady".
     */
    private fun actions() = ShadowLog.getLogsForTag(AnalyticsHelper.TAG).map { it.msg.substringAfter("action=").substringBefore(" label") }

    @Test
    fun theAppsPlayerReportsAVideoOfTheSetListFromReadyToItsEnd() {
        val video = Video(nombre_video = "noticiero", firebase_screen = "inicio", firebase_canal = "2", firebase_programa = "hechos")
        val listener = StreamSenseSetlist(video)
        // Cleared after the listener is built, so only actions caused by playback are counted.
        ShadowLog.clear()
        val player = clip.play(listOf(listener))

        clip.idleUntil("the play") { StreamSenseMessages.getInstance().state == "content" }
        val session = StreamSenseMessages.getInstance()
        // A VOD shorter than ten minutes, played by the app's player.
        assertEquals(111, session.mediaType)
        assertEquals("mediastream", session.labels["ns_st_mp"])
        assertEquals(clip.url, session.labels["ns_st_cu"])
        // c3 is nombre_video "noticiero" in upper case.
        assertEquals("NOTICIERO", session.labels["c3"])
        assertEquals(listOf("mediaReady", "Player play Action", "firstPlay_VOD"), actions())

        clip.idleUntil("the end") { session.state == "ended" }
        // At the end the last logged action is "100%".
        assertEquals("100%", actions().last())
        player.player.releasePlayer()
    }
}
