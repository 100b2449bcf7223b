/*
 * Checks playback of items the test server serves. It covers position, pause, seek, speed, errors
 * for a media the server refuses, metrics posts, the next-episode overlay, reloads, subtitle
 * types, pinch zoom, DAI streams, a late answer from a previous load, and the poster a live audio
 * song falls back to. Each test builds a VelbeVel from a config through the rule and waits on the
 * player's state, the Recorder's events or the server's received requests. It asserts on these
 * before releasePlayer.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.view.MotionEvent
import android.view.View

import androidx.media3.common.MimeTypes
import androidx.media3.common.Player

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VelbeVelPlaybackTest {
    @get:Rule
    val run = PlayerRun { addAudio("video", "tone1", "A tone", 30) }

    @Test
    fun playsTheConfigsMediaFromTheServerAndActsOnItsControls() {
        val activity = run.activity()
        val config = VelbeVelConfig().apply {
            id = "tone1"
            type = VelbeVelConfig.VideoTypes.VOD
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP4
            notificationImageUrl = run.server.baseUrl() + "/img/default.jpg"
        }
        val player = run.player(config, activity)
        val events = PlayerRun.Recorder()
        player.addPlayerCallback(events.callback)

        // The player fetches the item's media info as "GET /video/<id>.json", takes its title, and
        // reports onReady and then onPlay.
        run.idleUntil("READY") { player.msPlayer?.playbackState == Player.STATE_READY }
        assertTrue(run.server.received.contains("GET /video/tone1.json"))
        assertEquals("A tone", player.mediaInfo?.title)
        assertTrue(events.names().contains("onReady"))
        run.idleUntil("playing") { player.isPlaying }
        assertTrue(events.names().contains("onPlay"))

        // Two seconds of idle must move the position by more than one second.
        val start = player.currentPosition
        run.idle(2000)
        assertTrue("position advances: $start -> ${player.currentPosition}", player.currentPosition > start + 1000)

        player.pause()
        run.idle(200)
        assertFalse(player.isPlaying)
        assertTrue(events.names().contains("onPause"))
        // While paused the position must not change over a second.
        val paused = player.currentPosition
        run.idle(1000)
        assertEquals(paused, player.currentPosition)

        // Seeks to 20 s, waits for READY at or past it, and checks that the 30 s item's duration
        // comes within a second of 30 s.
        player.seekTo(20_000L)
        run.idleUntil("seek") { player.msPlayer?.playbackState == Player.STATE_READY && player.currentPosition >= 20_000L }
        assertTrue("duration ${player.getDuration()}", player.getDuration() in 29_000L..31_000L)

        player.play()
        run.idle(1000)
        assertTrue(player.isPlaying)
        assertTrue(player.currentPosition > 20_000L)

        // The settings dialog (the TV one on a television) changes the player's speed.
        val uiModeManager = activity.getSystemService(android.app.UiModeManager::class.java)
        shadowOf(uiModeManager).setCurrentModeType(android.content.res.Configuration.UI_MODE_TYPE_TELEVISION)
        player.showSettingsMenu()
        run.idle(200)
        val dialog = activity.supportFragmentManager.findFragmentByTag("TVSettingsDialog") as TVSettingsDialog
        val speeds = dialog.requireDialog().findViewById<android.view.ViewGroup>(R.id.speed_options_container)
        speeds.findViewWithTag<android.view.View>(1.5f).performClick()
        assertEquals(1.5f, player.msPlayer!!.playbackParameters.speed)

        // Releasing the player reports onPlayerClosed.
        player.releasePlayer()
        assertTrue(events.names().contains("onPlayerClosed"))
    }

    @Test
    fun aMediaTheServerRefusesShowsItsMessageAndReportsTheErrorWithoutPreparingAndTheNextItemPlaysWithoutIt() {
        // "missing" is not on the server, which answers "Not found". The player passes that text
        // to onError, sends one onEmbedErrors, shows it in the message view and stays IDLE without
        // preparing.
        val player = run.player(VelbeVelConfig().apply { id = "missing" })
        val events = PlayerRun.Recorder()
        player.addPlayerCallback(events.callback)

        run.idleUntil("onError") { events.names().contains("onError") }
        assertEquals(listOf(listOf<Any?>("Not found")), events.args("onError"))
        assertEquals(1, events.args("onEmbedErrors").size)
        val message = player.msplayerView!!.findViewById<android.widget.TextView>(R.id.message_text_view)
        assertEquals("Not found", message.text.toString())
        assertEquals(Player.STATE_IDLE, player.msPlayer!!.playbackState)

        // A reload to a served item plays, and the message layout is gone from the view.
        player.reloadPlayer(VelbeVelConfig().apply { id = "tone1"; videoFormat = VelbeVelConfig.AudioVideoFormat.MP4 })
        run.idleUntil("playing") { player.isPlaying }
        assertNull(player.msplayerView!!.findViewById<View>(R.id.message_layout))
        player.releasePlayer()
    }

    @Test
    fun withNeedReloadEachCallbackHearsTheErrorsOfAMediaTheServerRefuses() {
        // With needReload set, every added callback must hear the errors; the wait is on the last
        // one added.
        val player = run.player(VelbeVelConfig().apply { id = "missing"; needReload = true })
        val callbacks = listOf(PlayerRun.Recorder(), PlayerRun.Recorder())
        callbacks.forEach { player.addPlayerCallback(it.callback) }

        run.idleUntil("onError") { callbacks.last().names().contains("onError") }
        for (events in callbacks) {
            assertEquals(listOf(listOf<Any?>("Not found")), events.args("onError"))
            assertNotNull(events.args("onEmbedErrors").single().single())
        }
        player.releasePlayer()
    }

    @Test
    fun aPauseSendsTheMetricsOfThePlaybackWithItsIdsAndFormat() {
        // Covers a playback with an account id, where a pause posts the metrics events gathered so
        // far.
        val player = run.player(VelbeVelConfig().apply {
            id = "tone1"
            accountID = "account1"
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP4
        })
        run.idleUntil("playing") { player.isPlaying && player.currentPosition > 1000 }
        player.pause()
        run.idleUntil("metrics") { run.server.received.contains("POST /inbound/v1/event/register/") }

        // Reads the data array of the last metrics body, which must hold player_loaded, play,
        // playing and pause in that order.
        val events = JSONObject(run.server.posted.last()).getJSONArray("data")
        val names = (0 until events.length()).map { events.getJSONObject(it).getString("name") }
        assertEquals(listOf("player_loaded", "play", "playing", "pause"), names)
        // Index 2 is "playing"; it was paused after more than 1 s, so its streamed time is over
        // 1000.
        val playing = events.getJSONObject(2)
        assertEquals("account1", playing.getString("account_id"))
        assertEquals("tone1", playing.getString("content_id"))
        val data = playing.getJSONObject("data")
        assertEquals("pb-tone1", data.getString("playback_id"))
        assertTrue(data.toString(), data.getLong("relative_streamed_time") > 1000)
        assertTrue(data.getString("screen_resolution").matches(Regex("\\d+x\\d+")))

        // The next item's streamed time counts from its own start, not from the last sample of the first.
        run.server.addAudio("video", "tone2", "Tone 2", 30)
        // Reloads with a second item while the player is paused on the first.
        player.reloadPlayer(VelbeVelConfig().apply { id = "tone2"; videoFormat = VelbeVelConfig.AudioVideoFormat.MP4 })
        run.idleUntil("tone2 playing") { player.mediaInfo?.title == "Tone 2" && player.isPlaying && player.currentPosition > 500 }
        player.pause()
        run.idleUntil("tone2 metrics") { run.server.posted.any { "pb-tone2" in it } }
        val tone2 = JSONObject(run.server.posted.last { "pb-tone2" in it }).getJSONArray("data")
        val streamed = (0 until tone2.length()).map { tone2.getJSONObject(it) }.single { it.getString("name") == "playing" }
            .getJSONObject("data").getLong("relative_streamed_time")
        // A count that went on from tone1's last sample would be larger than tone2's own position;
        // it must instead fall between 500 and tone2's current position.
        assertTrue("$streamed", streamed in 500..player.currentPosition)
        player.releasePlayer()
    }

    @Test
    fun theNextEpisodeOverlayShowsAtItsTimeAndItsButtonLoadsTheNextEpisode() {
        run.server.addAudio("video", "tone2", "Tone 2", 30)
        val player = run.player(VelbeVelConfig().apply {
            id = "tone1"
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP4
            nextEpisodeId = "tone2"
            // nextEpisodeTime of 2 shows the overlay at 2 s, so its position is at least 2000 ms
            // when it appears.
            nextEpisodeTime = 2
        })
        val events = PlayerRun.Recorder()
        player.addPlayerCallback(events.callback)
        run.idleUntil("playing") { player.isPlaying }
        // The overlay is built while the item plays but stays hidden until its time.
        val overlay = player.nextEpisodeUI.overlay!!
        assertEquals(View.GONE, overlay.visibility)

        run.idleUntil("overlay") { overlay.visibility == View.VISIBLE }
        assertTrue(player.currentPosition >= 2000)
        overlay.findViewById<View>(R.id.btn_next_episode).performClick()
        run.idleUntil("next episode") { player.mediaInfo?.title == "Tone 2" && player.isPlaying }
        assertEquals(listOf(listOf<Any?>("tone2")), events.args("nextEpisodeLoadRequested"))
        // Tone 2 has no next episode.
        assertNull(player.nextEpisodeUI.overlay)
        // Loading an item with no next episode drops the overlay and detaches the old view from
        // its parent.
        assertNull(overlay.parent)
        player.releasePlayer()
    }

    @Test
    fun aReloadWithADirectSourceKeepsNothingOfThePreviousMediaInfo() {
        val base = run.server.baseUrl()
        run.server.addAudio("video", "tone2", "Tone 2", 30)
        // Gives tone1's media info a next id and a poster that a direct source must not inherit.
        run.server.mediaInfo("video", "tone1").put("next", "tone2").put("poster", "$base/img/tone1.jpg")
        val player = run.player(VelbeVelConfig().apply {
            id = "tone1"
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP4
        })
        val events = PlayerRun.Recorder()
        player.addPlayerCallback(events.callback)
        run.idleUntil("playing") { player.isPlaying }

        player.reloadPlayer(VelbeVelConfig().apply {
            // A direct src with no id; the media item must use that URI and the config's own image
            // as artwork.
            src = "$base/media/tone2.mp3"
            notificationImageUrl = "$base/img/own.jpg"
        })
        run.idleUntil("the source") { player.msMediaItem?.localConfiguration?.uri.toString() == "$base/media/tone2.mp3" }
        assertEquals("$base/img/own.jpg", player.msMediaItem!!.mediaMetadata.artworkUri.toString())
        // The source has no next episode: the next button loads nothing.
        player.handleNextButtonClick()
        assertTrue(events.args("nextEpisodeLoadRequested").isEmpty())
        player.releasePlayer()
    }

    @Test
    fun eachSubtitleTakesTheTypeItsFileHoldsAndOneThatIsNeitherIsLeftOut() {
        val base = run.server.baseUrl()
        // Serves the files with no extension, so only their contents decide their type.
        run.server.setVast("/subs/styled", "[Script Info]\nScriptType: v4.00+")
        run.server.setVast("/subs/plain", "WEBVTT\n\n00:01.000 --> 00:02.000\nHola")
        // One SSA file, one WebVTT file and one path the server does not serve.
        run.server.mediaInfo("video", "tone1").put("subtitles", JSONArray()
            .put(JSONObject().put("file", "$base/subs/styled").put("language", "es"))
            .put(JSONObject().put("file", "$base/subs/plain").put("language", "en"))
            .put(JSONObject().put("file", "$base/subs/missing.vtt").put("language", "pt")))
        val player = run.player(VelbeVelConfig().apply {
            id = "tone1"
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP4
        })
        run.idleUntil("READY") { player.msPlayer?.playbackState == Player.STATE_READY }
        val subtitles = player.msMediaItem!!.localConfiguration!!.subtitleConfigurations
        // Only the two served files stay, with SSA for the styled one and VTT for the plain one;
        // the missing one is left out.
        assertEquals(listOf("es" to MimeTypes.TEXT_SSA, "en" to MimeTypes.TEXT_VTT), subtitles.map { it.language to it.mimeType })
        player.releasePlayer()
    }

    @Test
    fun aPinchOnThePlayerZoomsTheVideoAndShowsTheLevel() {
        val player = run.player(VelbeVelConfig().apply {
            id = "tone1"
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP4
            enablePlayerZoom = true
        })
        run.idleUntil("READY") { player.msPlayer?.playbackState == Player.STATE_READY }
        val view = player.msplayerView!!
        // Two pointer ids, 0 and 1, used by every event below.
        val pointers = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        // Builds and sends one MotionEvent with a pointer at each given x, all at y 100.
        val touch = { action: Int, xs: List<Float> ->
            val coords = xs.map { MotionEvent.PointerCoords().apply { x = it; y = 100f } }.toTypedArray()
            view.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, xs.size, pointers, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        }
        // Two fingers 100 px apart, then 800 (the pinch starts), then 1600: twice the size.
        touch(MotionEvent.ACTION_DOWN, listOf(150f))
        // The second finger goes down, with its index 1 shifted into the action; the fingers are
        // 150 and 250, so 100 px apart.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), listOf(150f, 250f))
        // The fingers move to -200 and 600, 800 px apart, which starts the pinch.
        touch(MotionEvent.ACTION_MOVE, listOf(-200f, 600f))
        // The fingers move to -600 and 1000, 1600 px apart; 1600 / 800 gives a scale of 2, shown
        // as "2.0x".
        touch(MotionEvent.ACTION_MOVE, listOf(-600f, 1000f))
        assertEquals(2f, view.videoSurfaceView!!.scaleX, 0.01f)
        assertEquals("2.0x", view.findViewById<android.widget.TextView>(R.id.zoomLevelTextView).text.toString())
        player.releasePlayer()
    }

    @Test
    fun aLiveWithAGoogleDaiAssetPlaysItsDaiStreamOrElseItsOwnUrl() {
        // key1 has a DAI stream; dai1 uses key1 and dai2 an asset key the server has no stream
        // for.
        run.server.addDaiStream("key1", 60)
        for (id in listOf("dai1", "dai2")) {
            run.server.addAudio("live-stream", id, "A live", 60)
            run.server.mediaInfo("live-stream", id).put("ad_insertion_google", JSONObject()
                .put("enabled", true)
                .put("asset_key", if (id == "dai1") "key1" else "unknown"))
        }
        // Builds a live player for the given media id.
        val live = { media: String ->
            run.player(VelbeVelConfig().apply {
                id = media
                type = VelbeVelConfig.VideoTypes.LIVE
            })
        }

        val dai = live("dai1")
        // The DAI stream request is posted for key1 and its stream is played, while the media's
        // own URL is never fetched.
        run.idleUntil("DAI stream") { dai.msPlayer?.playbackState == Player.STATE_READY }
        assertTrue(run.server.received.contains("POST /linear/v1/hls/event/key1/stream"))
        assertTrue(run.server.received.contains("GET /dai/key1/stream.mp3"))
        assertFalse(run.server.received.contains("GET /media/dai1.mp3"))
        assertNotNull(dai.daiController)
        dai.releasePlayer()

        // The stream request fails: the media's own url plays.
        val fallback = live("dai2")
        // The stream request for the unknown key fails, so the player falls back to the media's
        // own URL and keeps no DAI controller.
        run.idleUntil("own url") { fallback.msPlayer?.playbackState == Player.STATE_READY }
        assertTrue(run.server.received.contains("POST /linear/v1/hls/event/unknown/stream"))
        assertTrue(run.server.received.contains("GET /media/dai2.mp3"))
        assertNull(fallback.daiController)
        fallback.releasePlayer()
    }

    @Test
    fun aReloadWhileTheFirstMediaIsStillLoadingPlaysOnlyTheSecond() {
        // The first media's subtitle answers only once the second media plays, so its media info comes last.
        val slow = java.net.ServerSocket(0, 0, java.net.InetAddress.getLoopbackAddress())
        // Counted down when the subtitle request reaches the slow socket.
        val asked = java.util.concurrent.CountDownLatch(1)
        // Holds the subtitle's answer back until the test lets it go.
        val answer = java.util.concurrent.CountDownLatch(1)
        // Serves each connection by signalling asked, waiting on answer and then writing a bare
        // HTTP/1.0 WebVTT reply. accept throws once the socket is closed, and runCatching ends the
        // thread.
        kotlin.concurrent.thread {
            runCatching {
                while (true) slow.accept().use { asked.countDown(); answer.await(); it.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nWEBVTT\n".toByteArray()) }
            }
        }
        run.server.addAudio("video", "tone2", "Tone 2", 30)
        run.server.mediaInfo("video", "tone1").put("subtitles", JSONArray()
            .put(JSONObject().put("file", "http://127.0.0.1:${slow.localPort}/en.vtt").put("language", "en")))
        val player = run.player(VelbeVelConfig().apply { id = "tone1"; videoFormat = VelbeVelConfig.AudioVideoFormat.MP4 })
        // tone1 is still loading here, blocked on its subtitle.
        run.idleUntil("the subtitle asked") { asked.count == 0L }

        player.reloadPlayer(VelbeVelConfig().apply { id = "tone2"; videoFormat = VelbeVelConfig.AudioVideoFormat.MP4 })
        run.idleUntil("tone2 playing") { player.mediaInfo?.title == "Tone 2" && player.isPlaying }
        // Lets tone1's subtitle answer only after tone2 plays, then gives the late answer 2 s to
        // arrive; the media item must still be tone2's.
        answer.countDown()
        run.idle(2000)
        assertEquals("${run.server.baseUrl()}/media/tone2.mp3", player.msMediaItem?.localConfiguration?.uri.toString())
        // Closing the socket ends the serving thread.
        slow.close()
        player.releasePlayer()
    }

    @Test
    fun aLiveAudiosSongWithoutAnImageReachesTheCallbacksWithTheNotificationImage() {
        run.server.addAudio("live-stream", "radio1", "A radio", 60)
        // The current song has no image_src, so its poster must fall back to the config's
        // notificationImageUrl.
        run.server.setCurrentSong("radio1", JSONObject().put("song_code", "Song B").put("artist_code", "Artist B"))
        val player = run.player(VelbeVelConfig().apply {
            id = "radio1"
            type = VelbeVelConfig.VideoTypes.LIVE
            playerType = VelbeVelConfig.PlayerType.AUDIO
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP3
            notificationImageUrl = run.server.baseUrl() + "/img/default.jpg"
        })
        val events = PlayerRun.Recorder()
        player.addPlayerCallback(events.callback)
        run.idleUntil("the song") { events.names().contains("onLiveAudioCurrentSongChanged") }
        // The song reaches the callback as a JSONObject with "song" and "poster" keys.
        val song = events.args("onLiveAudioCurrentSongChanged").single()[0] as JSONObject
        assertEquals("Song B", song.getString("song"))
        assertEquals(run.server.baseUrl() + "/img/default.jpg", song.getString("poster"))
        player.releasePlayer()
    }
}
