/*
 * Plays WAV tones through a Media3 ExoPlayer wrapped in Media3ExoPlayerAdapter and checks the view
 * beacons that reach AnalyticsServers. The first test plays, pauses, resumes and stops, and
 * expects one of each beacon, all with the init's view code, with the start carrying the item's
 * title and URI. The second test removes an earlier playlist item while ignoreMediaItemRemovals is
 * set, and expects a seek to be reported with no stop. Every wait idles the main looper so the
 * player's work there keeps running.
 */
package com.npaw

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.exoplayer.ExoPlayer
import com.npaw.media3.exoplayer.Media3ExoPlayerAdapter
import com.npaw.standin.AnalyticsServers
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VideoBeaconsTest {
    private val servers = AnalyticsServers()

    @After
    fun tearDown() = servers.close()

    @Test
    fun playerEventsBecomeOneViewsBeacons() {
        NpawPlugin.httpClient = servers.client()
        val app = RuntimeEnvironment.getApplication()
        val plugin = NpawPlugin(app, "account1")
        val player = ExoPlayer.Builder(app).build()
        plugin.videoBuilder(Media3ExoPlayerAdapter(app, player))
        val file = writeWav(File(app.cacheDir, "tone.wav"))
        player.setMediaItem(
            MediaItem.Builder().setUri(Uri.fromFile(file))
                .setMediaMetadata(MediaMetadata.Builder().setTitle("Tone").build()).build()
        )
        player.prepare()
        player.play()

        // Each player call waits for the beacon of the step before it, so the beacons arrive in
        // play, pause, resume, stop order.
        servers.await("/joinTime", whileWaiting = ::idleMainLooper)
        player.pause()
        servers.await("/pause", whileWaiting = ::idleMainLooper)
        player.play()
        servers.await("/resume", whileWaiting = ::idleMainLooper)
        player.stop()
        servers.await("/stop", whileWaiting = ::idleMainLooper)

        val init = servers.on("/init").single()
        val start = servers.on("/start").single()
        assertEquals("Tone", start.query["title"])
        assertEquals(Uri.fromFile(file).toString(), start.query["resource"])
        val beacons = listOf("/init", "/start", "/joinTime", "/pause", "/resume", "/stop").map { servers.on(it).single() }
        // Every beacon is expected to carry the init's code, so all of them belong to one view.
        assertTrue(beacons.all { it.query["code"] == init.query["code"] })
        // The pause duration is expected as a non-negative number.
        assertTrue(servers.on("/resume").single().query["pauseDuration"]!!.toLong() >= 0)
        player.release()
        plugin.destroy()
    }

    @Test
    fun removingAnEarlierItemWhileRemovalsAreIgnoredKeepsTheView() {
        NpawPlugin.httpClient = servers.client()
        val app = RuntimeEnvironment.getApplication()
        val plugin = NpawPlugin(app, "account1")
        val player = ExoPlayer.Builder(app).build()
        plugin.videoBuilder(Media3ExoPlayerAdapter(app, player).apply { ignoreMediaItemRemovals = true })
        // Two tones of ten seconds each.
        val items = listOf("first", "second").map { MediaItem.fromUri(Uri.fromFile(writeWav(File(app.cacheDir, "$it.wav"), seconds = 10))) }
        // Starts at index 1, the second item, at position 0.
        player.setMediaItems(items, 1, 0)
        player.prepare()
        player.play()
        servers.await("/joinTime", whileWaiting = ::idleMainLooper)

        // Removes the first item, the one before the item that is playing.
        player.removeMediaItem(0)
        idleMainLooper()
        player.seekTo(1000)
        servers.await("/seek", whileWaiting = ::idleMainLooper)
        // Waits up to one second, idling the looper, and expects no stop beacon.
        assertTrue(servers.await("/stop", timeoutMs = 1000, whileWaiting = ::idleMainLooper).isEmpty())
        player.release()
        plugin.destroy()
    }
}
