/*
 * Checks an IMA ad on a VOD whose config adURL points at a VAST on the test server. That VAST's
 * only ad has an empty InLine. The test waits for onAdErrorEvent, then asserts the tag request,
 * the query the player adds to the tag, a single LOADED event, a VIDEO_PLAY_ERROR, and that the
 * content still reaches READY.
 */
package am.mediastre.mediastreamplatformsdkandroid

import androidx.media3.common.Player

import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VelbeVelImaAdsTest {
    @get:Rule
    val run = PlayerRun {
        addAudio("video", "v1", "A video", 30)
        setVast("/ads/vast.xml", "<VAST version=\"3.0\"><Ad id=\"a1\"><InLine/></Ad></VAST>")
    }

    @Test
    fun theConfigsAdTagIsRequestedWithItsQueryAndTheAdCallbacksFire() {
        val player = run.player(VelbeVelConfig().apply {
            id = "v1"
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP4
            adURL = run.server.baseUrl() + "/ads/vast.xml"
        })
        val events = PlayerRun.Recorder()
        player.addPlayerCallback(events.callback)
        run.idleUntil("the ad error") { events.names().contains("onAdErrorEvent") }
        assertTrue(run.server.received.contains("GET /ads/vast.xml"))
        // The ad tag the player built sits in the media item's ads configuration; the config's URL
        // had no query, so the mobile and platform parameters come from the player.
        val tag = player.msMediaItem?.localConfiguration?.adsConfiguration?.adTagUri.toString()
        assertTrue(tag, tag.contains("mobile=true&platformType=android"))
        // One onAdEvents call whose only argument is LOADED.
        assertEquals(listOf(listOf<Any?>(AdEvent.AdEventType.LOADED)), events.args("onAdEvents"))
        val error = events.args("onAdErrorEvent").single().single() as AdError
        assertEquals(AdError.AdErrorCode.VIDEO_PLAY_ERROR, error.errorCode)
        // The content plays after the ad that could not.
        run.idleUntil("READY") { player.msPlayer?.playbackState == Player.STATE_READY }
        player.releasePlayer()
    }
}
