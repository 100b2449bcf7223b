/*
 * Tests the cast handoff with mocked cast types. A local player plays a 60 s clip with a VAST
 * file, a Chromecast is set up against a mocked shared CastContext, and a session start is fired
 * through the captured listener. The test checks the MediaInfo and load options sent to the remote
 * client, and that the local player pauses once the load succeeds. It also checks that ending the
 * session removes the listener, ends the session and resumes local playback.
 */
package com.cyvirix.video.extras

import com.cyvirix.video.mediastream.Clip
import com.cyvirix.video.model.PlayerEvent
import com.cyvirix.video.model.PlayerEvents
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.util.Collections
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentCaptor
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.eq
import org.mockito.Mockito.doAnswer
import org.mockito.Mockito.mock
import org.mockito.Mockito.mockingDetails
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.verify
import org.mockito.Mockito.`when`
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChromecastTest {
    @get:Rule
    val clip = Clip(60)

    /** A cast device (none can be had here): a connected session whose media client accepts any load. */
    private val remote = mock(RemoteMediaClient::class.java)
    /**
     * The session always reports connected and returns remote. sessions and castContext chain to
     * it, so the code reaches remote through sessionManager.currentCastSession.
     */
    private val session = mock(CastSession::class.java).also {
        `when`(it.remoteMediaClient).thenReturn(remote)
        `when`(it.isConnected).thenReturn(true)
    }
    private val sessions = mock(SessionManager::class.java).also { `when`(it.currentCastSession).thenReturn(session) }
    private val castContext = mock(CastContext::class.java).also { `when`(it.sessionManager).thenReturn(sessions) }

    @Test
    fun aStartedSessionLoadsTheVideoWithItsAdBreaksAndTheLocalPlayerWaitsUntilItEnds() {
        // The VAST has a pre-roll and two Midroll offsets: 00:10:30 is 630 s, or 630000 ms, and
        // 00:20:00 is 1200000 ms. The mid1 URL is surrounded by whitespace, and the regex check
        // below expects it trimmed.
        val vast = File.createTempFile("vast", ".xml").apply {
            deleteOnExit()
            writeText(
                """<VAST><Preroll><Ad>http://127.0.0.1/ads/pre?c=</Ad></Preroll>
                  <Midroll timeOffset="00:10:30"><Ad>
                      http://127.0.0.1/ads/mid1?c=
                  </Ad></Midroll>
                  <Midroll timeOffset="00:20:00"><Ad>http://127.0.0.1/ads/mid2?c=</Ad></Midroll></VAST>"""
            )
        }
        // Synchronized because player events can arrive on other threads while the test reads the
        // list.
        val events = Collections.synchronizedList(ArrayList<PlayerEvent>())
        val player = clip.play(listOf(PlayerEvents { _, event, _ -> events.add(event) }), vast.toURI().toString())
        // Waiting for more than a second of playback makes the later playPosition > 1000 check
        // meaningful.
        clip.idleUntil("the local player playing") { player.player.isPlaying && player.position > 1000 }

        // The pending load result calls any status listener at once with success, and that success
        // is what lets the local player pause.
        val request = mock(PendingResult::class.java) as PendingResult<RemoteMediaClient.MediaChannelResult>
        doAnswer { (it.arguments[0] as PendingResult.StatusListener).onComplete(Status.RESULT_SUCCESS); null }
            .`when`(request).addStatusListener(any())
        `when`(remote.load(any(MediaInfo::class.java), any(MediaLoadOptions::class.java))).thenReturn(request)

        // use scopes the static mock, so getSharedInstance returns the mocked context only inside
        // this block.
        mockStatic(CastContext::class.java).use { cast ->
            cast.`when`<Any> { CastContext.getSharedInstance(any(), any()) }.thenReturn(Tasks.forResult(castContext))
            val chromecast = Chromecast(clip.activity, player)
            chromecast.setupChromecast()
            val listener = ArgumentCaptor.forClass(SessionManagerListener::class.java) as ArgumentCaptor<SessionManagerListener<CastSession>>
            // Captures the listener that setupChromecast registered, so session events can be
            // fired on it by hand.
            verify(sessions).addSessionManagerListener(listener.capture(), eq(CastSession::class.java))

            listener.value.onSessionStarted(session, "session-1")
            // The VAST is read off the main thread, then the receiver loads.
            clip.idleUntil("the receiver's load") { mockingDetails(remote).invocations.any { it.method.name == "load" } }
            val media = ArgumentCaptor.forClass(MediaInfo::class.java)
            val options = ArgumentCaptor.forClass(MediaLoadOptions::class.java)
            verify(remote).load(media.capture(), options.capture())
            assertEquals(clip.url, media.value.contentId)
            assertEquals("Noticiero", media.value.metadata!!.getString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE))
            // The first tag is the pre-roll, each Midroll a break at its offset, in ms.
            assertEquals(listOf(0L, 630_000L, 1_200_000L), media.value.adBreaks!!.map { it.playbackPositionInMs })
            val clips = media.value.adBreakClips!!.map { it.vastAdsRequest!!.adTagUrl!! }
            assertEquals(listOf("pre", "mid1", "mid2"), clips.map { it.substringAfter("/ads/").substringBefore('?') })
            // Each ad tag is expected to end in c= followed by digits, and mid1 to have no
            // leftover whitespace.
            assertTrue(clips[1], clips[1].matches(Regex("http://127.0.0.1/ads/mid1\\?c=\\d+")))
            // The receiver starts where the local player was.
            assertTrue(options.value.playPosition > 1000)

            // The load succeeded: the local player waits.
            clip.idleUntil("the local player paused") { !player.player.isPlaying }
            assertEquals(PlayerEvent.PAUSED, events.last())
            // The playback thread may send one last position after the pause: let it land first.
            clip.idle(200)
            val position = player.position
            clip.idle(1000)
            assertFalse(player.player.isPlaying)
            // A second later the position has not moved, so the local player stays paused while
            // the receiver plays.
            assertEquals(position, player.position)

            // The session ends: it is closed and the local player plays again.
            listener.value.onSessionEnded(session, 0)
            verify(sessions).removeSessionManagerListener(listener.value, CastSession::class.java)
            verify(sessions).endCurrentSession(true)
            clip.idleUntil("the local player playing again") { player.player.isPlaying }
            assertEquals(PlayerEvent.PLAYED, events.last())
        }
        player.player.releasePlayer()
    }
}
