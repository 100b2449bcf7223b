/*
 * Exercises TexturePlayer's state flow under ShadowMediaPlayer, which is told that the ad at the
 * URI lasts 2000 ms and takes 100 ms to prepare. Calls made before the player is ready are kept. A
 * start asked early begins playback once preparation ends. A pause asked before any surface exists
 * keeps the player Prepared when the surface arrives. Idling the main looper advances the shadow
 * player's clock, which moves the state from Preparing to Playing, and back to Idle when the ad
 * completes.
 */
package com.syritia.adplayer

import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Looper
import com.syritia.adplayer.player.native_.TexturePlayer
import com.syritia.adplayer.player.web.NativePlayerState
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** The native player that an ad plays in (Robolectric's MediaPlayer plays a 2 s ad). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TexturePlayerTest {
    @Test
    fun aStartAskedBeforeTheAdIsPreparedPlaysItOnItsSurfaceUntilItEnds() {
        val context = RuntimeEnvironment.getApplication()
        val uri = Uri.parse("http://127.0.0.1/ad.mp4")
        // ShadowMediaPlayer needs media info registered for a data source before a player can use
        // that source: 2000 ms long, 100 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri, null), ShadowMediaPlayer.MediaInfo(2000, 100))
        val player = TexturePlayer(context)
        var completed = false
        player.setOnCompletionListener { completed = true }
        // Hands the player a 640 x 360 surface directly, the way its TextureView gets one once it
        // is laid out.
        player.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 640, 360)

        // start comes before setVideoURI, so the player has to keep it as a pending request.
        player.start()
        player.setVideoURI(uri)
        assertEquals(NativePlayerState.Preparing, player.state.value)
        // 100 ms is the preparation delay; once it passes, the pending start becomes Playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(NativePlayerState.Playing, player.state.value)
        assertEquals(2000, player.duration)

        player.pause()
        assertEquals(NativePlayerState.Paused, player.state.value)
        // Resuming after the pause; 2000 ms of looper time then covers the whole ad, so completion
        // fires.
        player.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        // the ended ad is let go: the player is idle again
        assertTrue(completed)
        assertEquals(NativePlayerState.Idle, player.state.value)
    }

    @Test
    fun anAdPausedBeforeItsSurfaceExistsStaysPausedWhenTheSurfaceComes() {
        val context = RuntimeEnvironment.getApplication()
        val uri = Uri.parse("http://127.0.0.1/ad.mp4")
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri, null), ShadowMediaPlayer.MediaInfo(2000, 100))
        val player = TexturePlayer(context)
        player.setVideoURI(uri)
        // The pause comes while the ad is unprepared and has no surface.
        player.pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(NativePlayerState.Prepared, player.state.value)

        player.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 640, 360)
        // The surface's arrival must not start the paused ad.
        assertEquals(NativePlayerState.Prepared, player.state.value)
    }
}
