/*
 * Tests the Mediastream player on a 60 s clip. One test checks that an ad starting partway through
 * the content is reported to the StreamSenseMessages singleton as state ad with media type 212.
 * The other checks that the VAST tag given to the clip becomes the media item's ad tag URI.
 */
package com.cyvirix.video.mediastream

import androidx.media3.exoplayer.ExoPlayer
import com.galneria.live.analytics.StreamSenseMessages
import com.galneria.live.analytics.StreamSenseVideos
import com.galneria.live.modelo.Program
import com.google.ads.interactivemedia.v3.api.AdEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediastreamTest {
    @get:Rule
    val clip = Clip(60)

    @Test
    fun anAdThatStartsInTheMiddleOfTheContentIsReportedAsAMidRoll() {
        val media = clip.play(listOf(StreamSenseVideos(Program().apply { nombre_video = "noticiero" })))
        clip.idleUntil("playing") { media.player.isPlaying }
        // The IMA stand-in plays no ad: the player as an ad leaves it, a 15 s ad 30 s into the 60 s content.
        val content = media.player.msPlayer
        // A mocked ExoPlayer replaces msPlayer, so the STARTED handler reads a 15 s ad at 30 s of
        // 60 s content. The original player is put back before release, so releasePlayer acts on
        // the real one.
        media.player.msPlayer = mock(ExoPlayer::class.java).also {
            `when`(it.isPlayingAd).thenReturn(true)
            `when`(it.duration).thenReturn(15_000L)
            `when`(it.contentDuration).thenReturn(60_000L)
            `when`(it.contentPosition).thenReturn(30_000L)
        }
        media.player.msCallbacks.forEach { it?.onAdEvents(AdEvent.AdEventType.STARTED) }
        assertEquals("ad", StreamSenseMessages.getInstance().state)
        assertEquals(212, StreamSenseMessages.getInstance().mediaType)
        media.player.msPlayer = content
        media.player.releasePlayer()
    }

    @Test
    fun theVideosVastTagIsThePlayersAdTag() {
        val vastTag = clip.server.baseUrl() + "/ads/vast.xml"
        val media = clip.play(emptyList(), vastTag)
        clip.idleUntil("the media item") { media.player.msMediaItem != null }
        val tag = media.player.msMediaItem?.localConfiguration?.adsConfiguration?.adTagUri.toString()
        // Only the prefix is checked, so parameters appended after the tag still pass.
        assertTrue(tag, tag.startsWith(vastTag))
        media.player.releasePlayer()
    }
}
