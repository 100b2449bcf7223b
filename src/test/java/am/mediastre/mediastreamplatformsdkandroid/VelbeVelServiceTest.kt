/*
 * Starts VelbeVelService through its static initializeService, giving it containers placed in the
 * activity. It then creates the service under Robolectric, takes the player from getMsPlayer and
 * waits for playback. Last, it checks that the foreground notification carries the media's title
 * and actions.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.media3.common.Player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VelbeVelServiceTest {
    @get:Rule
    val run = PlayerRun { addAudio("video", "tone1", "A tone", 30) }

    @Test
    fun olderServiceStartsInTheForegroundAndPlaysWithAMediaNotification() {
        val activity = run.activity()
        val config = VelbeVelConfig().apply {
            id = "tone1"
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP4
        }
        val miniPlayer = MediastreamMiniPlayerConfig().apply { songName = "A tone" }
        val events = PlayerRun.Recorder()
        // The service holds its views weakly: they stand in the activity, as in an app.
        val container = FrameLayout(activity)
        val playerContainer = FrameLayout(activity)
        activity.setContentView(LinearLayout(activity).apply { addView(container); addView(playerContainer) })
        VelbeVelService.initializeService(
            activity, activity, config, container, playerContainer, miniPlayer,
            true, "account1", events.callback
        )

        // The service is created after initializeService has stored the config, views and
        // callback; getMsPlayer then returns the player it built.
        val service = Robolectric.buildService(VelbeVelService::class.java).create().get()
        val player = VelbeVelService.getMsPlayer()!!
        run.idleUntil("playing") { player.isPlaying && player.currentPosition > 1000 }
        assertTrue(events.names().contains("onReady"))

        // The player's notification (with its pause action) took the place of the first one.
        val notification = shadowOf(service).lastForegroundNotification
        // The notification's title comes from the media ("A tone"), and it has at least one
        // action.
        assertEquals("A tone", notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString())
        assertTrue(notification.actions.orEmpty().isNotEmpty())
        player.releasePlayer()
    }
}
