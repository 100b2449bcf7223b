/*
 * Exercises VelbeVelServiceWithSync as a media library service. The first test plays a live audio
 * in its session and reports the now-playing song once. It then connects a MediaController, plays
 * a station picked from a car controller, reloads to a VOD and checks that the song polling stops,
 * and releases the player. The other two tests browse the car tree: the root, the tabs from the
 * app's config, and the lives of the live tab, including one with no thumbnail.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.auto.AudioItem

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionToken
import androidx.media3.ui.PlayerView

import com.google.gson.Gson

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VelbeVelServiceWithSyncTest {
    @get:Rule
    val run = PlayerRun {
        addAudio("live-stream", "radio1", "A radio", 60)
        // The song has an image, unlike the one in VelbeVelPlaybackTest.
        setCurrentSong("radio1", JSONObject().put("song_code", "Song A").put("artist_code", "Artist A").put("image_src", "img/a.jpg"))
    }

    @Test
    fun audioServiceStartsReloadsAndStopsItsPlayerInAMediaSessionAndReportsTheNowPlayingSong() {
        val activity = run.activity()
        val config = VelbeVelConfig().apply {
            id = "radio1"
            type = VelbeVelConfig.VideoTypes.LIVE
            playerType = VelbeVelConfig.PlayerType.AUDIO
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP3
            notificationImageUrl = run.server.baseUrl() + "/img/default.jpg"
        }
        val events = PlayerRun.Recorder()
        // The service holds its views weakly: they stand in the activity, as in an app.
        val container = FrameLayout(activity)
        val playerView = PlayerView(activity)
        activity.setContentView(LinearLayout(activity).apply { addView(container); addView(playerView) })
        // Stores the config, views, mini-player config and callback for the service that is
        // created next.
        VelbeVelServiceWithSync.initializeService(
            activity, activity, config, container, playerView,
            MediastreamMiniPlayerConfig(), true, "account1", events.callback
        )

        val serviceController = Robolectric.buildService(VelbeVelServiceWithSync::class.java).create()
        val service = serviceController.get()
        val session = service.mediaLibrarySession
        assertNotNull(session)
        val player = VelbeVelServiceWithSync.getMsPlayer()!!
        // The session wraps the same ExoPlayer that VelbeVel holds.
        assertSame(player.msPlayer, session!!.player)

        run.idleUntil("playing and the song") {
            player.msPlayer?.playbackState == Player.STATE_READY && player.currentPosition > 1000 &&
                events.names().contains("onLiveAudioCurrentSongChanged")
        }
        assertTrue(run.server.received.contains("GET /live-stream/radio1.json"))
        // The live audio's now-playing song reaches the callbacks once.
        assertTrue(run.server.received.contains("GET /events/currentSong/radio1.json"))
        // Each now-playing song reaches the callbacks as a JSONObject; over the whole wait there
        // must be exactly one.
        val songs = events.args("onLiveAudioCurrentSongChanged").map { it[0] as JSONObject }
        assertEquals(1, songs.size)
        assertEquals("Song A", songs[0].getString("song"))
        assertEquals("Artist A", songs[0].getString("artist"))

        // The view's media controller connects and is announced, as VelbeVelView does.
        val app = RuntimeEnvironment.getApplication()
        // Binds the service's binder to its component name so the MediaController can connect
        // inside Robolectric.
        val name = ComponentName(app, VelbeVelServiceWithSync::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(Intent(MediaLibraryService.SERVICE_INTERFACE)))
        val controller = MediaController.Builder(app, SessionToken(app, name)).buildAsync()
        run.idleUntil("controller") { controller.isDone }
        // Posts the connected controller with the player's current config on the default EventBus.
        EventBus.getDefault().post(MessageEvent(controller.get(), player.currentMediaConfig!!))

        // A station picked in the car: its own now-playing song is asked for.
        run.server.addAudio("live-stream", "radio2", "Radio 2", 60)
        // The extras under the service's mediaItem key hold the station as AudioItem JSON.
        val extras = Bundle().apply { putString(service.mediaItem, Gson().toJson(AudioItem("radio2", "Radio 2", "", "", "", "live-stream", true))) }
        val item = MediaItem.Builder().setMediaId("radio2").setRequestMetadata(MediaItem.RequestMetadata.Builder().setExtras(extras).build()).build()
        // Calls the session callback directly, as a car controller picking radio2; the player then
        // asks for radio2's now-playing song.
        service.callback.onSetMediaItems(session, controllerInfo(), mutableListOf(item), 0, 0)
        run.idleUntil("radio2's song") { run.server.received.contains("GET /events/currentSong/radio2.json") }

        // A reload from the view: the view's callback hears it once, the new mini-player config
        // stays, and the live's now-playing poll ends.
        run.server.addAudio("video", "tone1", "A tone", 30)
        val miniPlayer = MediastreamMiniPlayerConfig().apply { songName = "A tone" }
        // Reloads to a VOD with a new mini-player config, which the service keeps, and reports
        // onPlayerReload once.
        service.updatePlayerData(VelbeVelConfig().apply { id = "tone1"; videoFormat = VelbeVelConfig.AudioVideoFormat.MP4 }, miniPlayer)
        assertSame(miniPlayer, VelbeVelServiceWithSync.msMiniPlayerConfig)
        assertEquals(1, events.args("onPlayerReload").size)
        run.idleUntil("the tone") { player.mediaInfo?.title == "A tone" && player.isPlaying }
        // Counts every now-playing request the server has received so far.
        val songRequests = { run.server.received.count { it.startsWith("GET /events/currentSong/") } }
        val asked = songRequests()
        // Eleven seconds with no new request means the live's now-playing poll has ended.
        run.idle(11_000)
        assertEquals(asked, songRequests())

        // Dismissed as the view does it in audio mode: the controller and the player are released,
        // then the service stops.
        controller.get().release()
        // The controller is released before the player, and the player before the service is
        // destroyed; the release reports onPlayerClosed.
        player.releasePlayer()
        serviceController.destroy()
        assertTrue(events.names().contains("onPlayerClosed"))
    }

    /**
     * Controller info for the car's package, built with the test-only factory.
     */
    private fun controllerInfo() = MediaSession.ControllerInfo.createTestOnlyControllerInfo(
        "com.google.android.projection.gearhead", 0, 0, 0, 0, false, Bundle.EMPTY
    )

    @Test
    fun audioServiceServesTheAndroidAutoBrowseTreeFromTheAppsConfig() {
        // Sets the app's car config for the client id, with a live tab and a podcast tab.
        run.server.setAutoApp(
            "com.galneria.live", "client1", JSONArray()
                .put(JSONObject().put("id", "tab_live").put("title", "Radios").put("image", "live_icon"))
                .put(JSONObject().put("id", "tab_podcast").put("title", "Podcasts").put("image", "favorite_icon"))
        )
        // One live with a thumbnail.
        run.server.setLives(
            JSONObject().put("_id", "radio1").put("name", "A radio").put("slug", "a-radio")
                .put("thumbnail", run.server.baseUrl() + "/img/radio1.jpg")
        )
        val serviceController = Robolectric.buildService(VelbeVelServiceWithSync::class.java).create()
        val service = serviceController.get()
        val session = service.mediaLibrarySession!!
        val car = controllerInfo()
        // Gets a page of up to 20 children of the parent and waits up to 30 s for the future.
        val children = { parentId: String ->
            service.callback.onGetChildren(session, car, parentId, 0, 20, null).get(30, TimeUnit.SECONDS).value!!
        }

        // The tabs are the root's children, in config order, and each one is browsable.
        val root = service.callback.onGetLibraryRoot(session, car, null).get().value!!
        val tabs = children(root.mediaId)
        assertEquals(listOf("Radios", "Podcasts"), tabs.map { it.mediaMetadata.title.toString() })
        assertTrue(tabs.all { it.mediaMetadata.isBrowsable == true })

        // The live tab's children are the served lives, each playable, with its name as title.
        val lives = children(tabs[0].mediaId)
        assertEquals(listOf("radio1"), lives.map { it.mediaId })
        assertEquals("A radio", lives[0].mediaMetadata.title.toString())
        assertEquals(true, lives[0].mediaMetadata.isPlayable)
        // The tab's GraphQL query went with the release's client id.
        assertTrue(run.server.posted.any { it.contains("getRadiosAndroidCar") })
        serviceController.destroy()
    }

    @Test
    fun aLiveWithNoThumbnailStillShowsInTheCarsLiveTab() {
        run.server.setAutoApp(
            "com.galneria.live", "client1",
            JSONArray().put(JSONObject().put("id", "tab_live").put("title", "Radios").put("image", "live_icon"))
        )
        // The only live has no thumbnail, yet it must still be listed under the live tab.
        run.server.setLives(JSONObject().put("_id", "radio1").put("name", "A radio").put("slug", "a-radio"))
        val serviceController = Robolectric.buildService(VelbeVelServiceWithSync::class.java).create()
        val service = serviceController.get()
        val session = service.mediaLibrarySession!!
        val children = { parentId: String ->
            service.callback.onGetChildren(session, controllerInfo(), parentId, 0, 20, null).get(30, TimeUnit.SECONDS).value!!
        }

        val tab = children(service.callback.onGetLibraryRoot(session, controllerInfo(), null).get().value!!.mediaId)[0]
        assertEquals(listOf("radio1"), children(tab.mediaId).map { it.mediaId })
        serviceController.destroy()
    }
}
