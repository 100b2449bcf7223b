package com.npaw.example

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.exoplayer.ExoPlayer
import com.npaw.NpawPlugin
import com.npaw.analytics.product.ProductAnalyticsSettings
import com.npaw.idleMainLooper
import com.npaw.media3.exoplayer.Media3ExoPlayerAdapter
import com.npaw.standin.AnalyticsServers
import com.npaw.writeWav
import java.io.File
import okhttp3.Request
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A host's part, run under Robolectric against the stand-in servers on 127.0.0.1: it makes the
 * plugin, tracks its screens with Product Analytics and the app session, plays a tone it writes
 * with a media3 player watched by Media3ExoPlayerAdapter, and fetches a stream through the
 * balancer's client. It prints every request the stand-in received.
 */
@RunWith(RobolectricTestRunner::class)
class AnalyticsExample {

    @Test
    fun run() = AnalyticsServers().use { servers ->
        servers.cdns = listOf(AnalyticsServers.Cdn("CDN_A", "localhost"), AnalyticsServers.Cdn("CDN_B", "127.0.0.1"))
        servers.files["/live/master.m3u8"] = "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\nsegment1.ts\n#EXT-X-ENDLIST\n"
        servers.files["/live/segment1.ts"] = "segment 1"
        NpawPlugin.httpClient = servers.client()
        val app = RuntimeEnvironment.getApplication()
        val plugin = NpawPlugin(app, "example-account")

        // Product Analytics starts the app session; its events go in that session.
        plugin.productAnalytics.initialize("Home", ProductAnalyticsSettings())
        plugin.productAnalytics.trackNavByName("Player")
        plugin.session.event("example-opened", mutableMapOf("origin" to "example"))

        // A player and its adapter.
        val player = ExoPlayer.Builder(app).build()
        plugin.videoBuilder(Media3ExoPlayerAdapter(app, player))
        val tone = writeWav(File(app.cacheDir, "example-tone.wav"))
        player.setMediaItem(
            MediaItem.Builder().setUri(Uri.fromFile(tone))
                .setMediaMetadata(MediaMetadata.Builder().setTitle("Example tone").build()).build()
        )
        player.prepare()
        player.play()
        servers.await("/joinTime", whileWaiting = ::idleMainLooper)
        player.pause()
        servers.await("/pause", whileWaiting = ::idleMainLooper)
        player.stop()
        servers.await("/stop", whileWaiting = ::idleMainLooper)
        player.release()

        // A stream fetched through the balancer: its manifest asks for a decision, its segments
        // go to the chosen CDN.
        val client = plugin.balancer.client
        client.newCall(Request.Builder().url("https://origin.example/live/master.m3u8").build()).execute().close()
        servers.await("/decision")
        Thread.sleep(500)
        client.newCall(Request.Builder().url("https://origin.example/live/segment1.ts").build()).execute().close()

        plugin.destroy()
        idleMainLooper()
        servers.received.forEach { println("stand-in got ${it.method} ${it.host} ${it.path} ${it.query}") }
        listOf("/infinity/session/start", "/infinity/session/event", "/init", "/start",
            "/joinTime", "/pause", "/stop", "/decision", "/live/segment1.ts").forEach {
            assertTrue("no request on $it", servers.on(it).isNotEmpty())
        }
    }
}
