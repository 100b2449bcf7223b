/*
 * Drives a real ExoPlayer under Robolectric through ITGMedia3PlayerAdapter and records, as strings
 * in events, what reaches the adapter's delegate. The player is attached with onPlayerReady and
 * detached with onPlayerReleased. Listener callbacks arrive only when the main looper is idled, so
 * each check follows an idle.
 */
package com.valnolio.inthegametv.integration

import android.os.Looper
import androidx.media3.exoplayer.ExoPlayer
import java.lang.ref.WeakReference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Media3PlayerAdapterTest {

    private val events = mutableListOf<String>()

    /**
     * The adapter holds this only through a WeakReference, but as a field of the test it stays
     * reachable for the whole test.
     */
    private val delegate = object : ITGBasePlayerAdapter.ITGBasePlayerAdapterDelegate {
        override fun videoPlaying(time: Long, initiatedBySDK: Boolean) { events += "playing" }
        override fun videoPaused(time: Long, initiatedBySDK: Boolean, playWhenReady: Boolean) {
            events += "paused playWhenReady=$playWhenReady"
        }
        override fun videoSought(time: Long, initiatedBySDK: Boolean) { events += "sought $time" }
        override fun onControlsVisibilityChanged(visible: Boolean) {}
    }

    @Test
    fun pauseOnTheHostPlayerReachesTheDelegateAndReleaseDetachesIt() {
        val player = ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build()
        val adapter = ITGMedia3PlayerAdapter(null, WeakReference(delegate))
        adapter.onPlayerReady(player)

        player.play()
        // Pausing through the adapter after play leaves playWhenReady false, and the delegate's
        // paused event reports that value.
        adapter.pause()
        shadowOf(Looper.getMainLooper()).idle()
        // Only the pause is recorded: the play() call above produced no playing event.
        assertEquals(listOf("paused playWhenReady=false"), events)
        assertEquals(false, adapter.isPlaying())

        adapter.onPlayerReleased()
        // After release the host player still plays and pauses, but the count stays at one, so the
        // adapter no longer listens.
        player.play()
        player.pause()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, events.size)
        player.release()
    }
}
