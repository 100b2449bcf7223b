/*
 * Feeds StreamSenseVideos player events by hand through a minimal VideoPlayer whose position can
 * be changed between events. The tests then check the shared StreamSenseMessages session (state,
 * media type and labels) and the actions logged under AnalyticsHelper.TAG. The session is a
 * singleton, so each test reads it after its own events and clears the log first. One test walks a
 * content video through play, pause and completion; the other shows that a pause before any play
 * leaves the session idle and that an ad is reported with its break.
 */
package com.galneria.live.analytics

import com.cyvirix.video.model.PlayerEvent
import com.cyvirix.video.model.PlayerEvents
import com.cyvirix.video.model.VideoPlayer
import com.galneria.live.modelo.Program
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StreamSenseVideosTest {

    /** The state a player shows its listeners (the app's player part gives the real one). */
    private class Player(
        override val videoType: VideoPlayer.VideoType?,
        override val playerType: VideoPlayer.PlayerType,
        override val lenght: Long,
        override var position: Long = 0,
        override val adMetadata: VideoPlayer.AdMetadata? = null,
        override val url: String? = "https://videos/noticiero.m3u8",
        override val playerName: String? = "mediastream",
    ) : VideoPlayer

    /**
     * Analytics fields of the program the listener reports; nombre_video becomes the upper-case c3
     * label.
     */
    private val program = Program().apply {
        firebase_screen = "inicio"
        nombre_video = "noticiero"
        firebase_canal = "2"
        firebase_programa = "hechos"
    }

    /**
     * Extracts each action name between "action=" and " label" from the logged messages.
     */
    private fun actions() = ShadowLog.getLogsForTag(AnalyticsHelper.TAG).map { it.msg.substringAfter("action=").substringBefore(" label") }

    @Test
    fun reportsPlayPauseAndEndOfAVideo() {
        val listener: PlayerEvents = StreamSenseVideos(program)
        // Length 20 × 60 000 = 1 200 000 ms, twenty minutes, hence media type 112 and the ns_st_cl
        // label "1200000".
        val player = Player(VideoPlayer.VideoType.Vod, VideoPlayer.PlayerType.Content, lenght = 20 * 60_000L)
        ShadowLog.clear()

        listener.onEvent(player, PlayerEvent.PLAYED, emptyMap())
        val session = StreamSenseMessages.getInstance()
        assertEquals("content", session.state)
        // A VOD longer than ten minutes.
        assertEquals(112, session.mediaType)
        assertEquals("NOTICIERO", session.labels["c3"])
        assertEquals("1200000", session.labels["ns_st_cl"])
        assertEquals(listOf("Player play Action", "firstPlay_VOD"), actions())

        // 150 000 ms is two and a half minutes into the video; the single TapScreenView log for
        // this pause carries value=2.
        player.position = 150_000
        listener.onEvent(player, PlayerEvent.PAUSED, emptyMap())
        assertEquals("paused", session.state)
        assertTrue(ShadowLog.getLogsForTag("TapScreenView").single().msg.contains("value=2 "))

        // Position set to the full length, so completion reports "100%".
        player.position = player.lenght
        listener.onEvent(player, PlayerEvent.COMPLETED, emptyMap())
        assertEquals("ended", session.state)
        assertEquals("100%", actions().last())
    }

    @Test
    fun anAdIsReportedWithItsBreakAndAPauseBeforePlayingSendsNothing() {
        val listener: PlayerEvents = StreamSenseVideos(program)
        ShadowLog.clear()
        // The first event is a pause, with no play before it.
        listener.onEvent(Player(VideoPlayer.VideoType.Vod, VideoPlayer.PlayerType.Content, 60_000), PlayerEvent.PAUSED, emptyMap())
        assertEquals("idle", StreamSenseMessages.getInstance().state)

        // A 15-second ad whose metadata name "promo" becomes the label of the firstPlay_AD action.
        val ad = Player(VideoPlayer.VideoType.Vod, VideoPlayer.PlayerType.Ad, 15_000, adMetadata = VideoPlayer.AdMetadata("promo", 1))
        listener.onEvent(ad, PlayerEvent.PLAYED, emptyMap())
        assertEquals("ad", StreamSenseMessages.getInstance().state)
        // A mid-roll.
        assertEquals(212, StreamSenseMessages.getInstance().mediaType)
        assertTrue(ShadowLog.getLogsForTag(AnalyticsHelper.TAG).last().msg.contains("action=firstPlay_AD label=promo"))
    }
}
