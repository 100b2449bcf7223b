/*
 * Runs the React Native bridge of the player end to end under Robolectric. The package's module
 * and view manager are created as a host would create them. A view is built from a config map
 * naming media on the local server that the PlayerRun rule sets up. The tests check the config
 * mapping, the events that reach HostReactContext under the view's id, playback errors, the
 * module's commands and picture-in-picture. Playback is real and asynchronous, so each check waits
 * through run.idleUntil or run.idle, and each test that starts a view releases its player at the
 * end.
 */
package com.velbevel

import am.mediastre.mediastreamplatformsdkandroid.PlayerRun
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig

import android.content.res.Configuration

import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.velbevel.util.VelbeVelConfigUtil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.facebook.react.bridge"], shadows = [ShadowArguments::class])
class VelbeVelBridgeTest {
    /**
     * Each test gets a run whose server holds "tone1", 30 s of audio served as video media.
     */
    @get:Rule
    val run = PlayerRun { addAudio("video", "tone1", "A tone", 30) }

    /** As the host does: the package's module and view manager, a view made with a `config` map. */
    private fun start(id: String = "tone1"): Triple<HostReactContext, VelbeVelModule, VelbeVelView> {
        val activity = run.activity()
        val context = HostReactContext(activity)
        val pkg = VelbeVelPackage()
        // single() fails the test if the package gives more or fewer than one module, and likewise
        // for view managers.
        val module = pkg.createNativeModules(context).single() as VelbeVelModule
        val manager = pkg.createViewManagers(context).single() as VelbeVelViewManager
        val props = JavaOnlyMap.of("config", JavaOnlyMap.of("id", id, "audioVideoFormat", "mp4"))
        // Tag 7 becomes the view's id and so the viewId of each event the view sends.
        val view = manager.createView(7, ThemedReactContext(context, activity), ReactStylesDiffMap(props), null, null)
        // Puts the view in the activity's window, as a mounted React view would be.
        activity.setContentView(view)
        return Triple(context, module, view)
    }

    @Test
    fun theConfigMapBuildsThePlayerConfig() {
        // Values come as the script sends them: booleans for live and audio, a format name, the
        // volume as a percentage, and a start.
        val config = VelbeVelConfigUtil.create(JavaOnlyMap.of(
            "id", "tone1", "live", true, "audio", true, "audioVideoFormat", "mpd", "volume", 40, "startAt", 12))
        assertEquals("tone1", config.id)
        assertEquals(VelbeVelConfig.VideoTypes.LIVE, config.type)
        assertEquals(VelbeVelConfig.PlayerType.AUDIO, config.playerType)
        // mpd names the DASH format.
        assertEquals(VelbeVelConfig.AudioVideoFormat.DASH, config.videoFormat)
        // A volume of 40 is read as a percentage: 40 / 100 gives 0.4.
        assertEquals(0.4f, config.volume)
        assertEquals(12, config.startAt)
        // Mute wins over the volume; an absent start leaves the player's own.
        val muted = VelbeVelConfigUtil.create(JavaOnlyMap.of("id", "tone1", "mute", true, "volume", 40))
        assertEquals(0f, muted.volume)
        assertEquals(-1, muted.startAt)
    }

    @Test
    fun thePlayersEventsReachTheEmitterUnderTheViewsId() {
        val (context, _, view) = start()
        // Waits for the play event, then for a timeUpdate at one second or more, so that playback
        // time has really advanced.
        run.idleUntil("play") { "play" in context.names() }
        run.idleUntil("timeUpdate") { context.events.any { it.name == "timeUpdate" && it.payload!!.getDouble("val") >= 1.0 } }
        // The view fetched tone1's media info as video media from the local server.
        assertTrue(run.server.received.contains("GET /video/tone1.json"))
        assertTrue(context.names().containsAll(listOf("ready", "durationUpdate")))
        // Every event carries 7, the tag given in start().
        assertTrue(context.events.all { it.viewId == view.id && view.id == 7 })
        view.releasePlayer()
    }

    @Test
    fun aPlaybackErrorReachesTheEmitterWithItsTypeAndMessage() {
        run.server.addAudio("video", "broken", "Broken", 30)
        // The mp4 source, the format start() asks for, now points at a file the server doesn't
        // hold, so the media request gets the server's 404 answer.
        run.server.mediaInfo("video", "broken").getJSONObject("src").put("mp4", run.server.baseUrl() + "/media/none.mp3")
        val (context, _, view) = start("broken")
        run.idleUntil("playbackErrors") { "playbackErrors" in context.names() }
        val payload = context.events.first { it.name == "playbackErrors" }.payload!!
        // The 404 surfaces as the player's bad HTTP status error, with "Source error" as its
        // message.
        assertEquals("ERROR_CODE_IO_BAD_HTTP_STATUS", payload.getString("errorType"))
        assertEquals("Source error", payload.getString("message"))
        view.releasePlayer()
    }

    @Test
    fun moduleCommandsActOnThePlayerOfTheView() {
        val (context, module, view) = start()
        // Commands are sent only once playback has begun.
        run.idleUntil("playing") { view.player.isPlaying }

        module.pause()
        // A fixed 200 ms gives the pause time to take effect before the checks.
        run.idle(200)
        assertFalse(view.player.isPlaying)
        assertTrue("pause" in context.names())

        // Fractions count: 20.7 s seeks to 20.7 s.
        module.seekTo(20.7)
        // Waits until the position passes 20 s, then requires exactly 20 700 ms, which is 20.7 ×
        // 1000 with no rounding to whole seconds.
        run.idleUntil("seek") { view.player.currentPosition >= 20_000L }
        assertEquals(20_700L, view.player.currentPosition)

        module.play()
        run.idleUntil("playing again") { view.player.isPlaying }
        view.releasePlayer()
    }

    @Test
    fun pictureInPictureLeftByTheUserReachesTheEmitterAndCanBeEnteredAgain() {
        val (context, module, view) = start()
        run.idleUntil("playing") { view.player.isPlaying }
        // This first enable records value true.
        module.enablePipMode()
        run.idle(100)
        // The user closes the window.
        context.currentActivity.onPictureInPictureModeChanged(false, Configuration())
        // Entering again after that close must work and report true once more.
        module.enablePipMode()
        run.idle(100)
        val changes = context.events.filter { it.name == "pipModeChanged" }.map { it.payload!!.toHashMap() }
        // Expects exactly these three changes, in this order; toHashMap turns each payload into a
        // map for the comparison.
        assertEquals(listOf(mapOf("value" to true), mapOf("value" to false, "reason" to "userClosed"), mapOf("value" to true)), changes)
        view.releasePlayer()
    }

    @Test
    fun durationReachesTheScriptInSecondsLikeThePosition() {
        val (_, module, view) = start()
        run.idleUntil("playing") { view.player.isPlaying }
        val results = mutableListOf<Any?>()
        // Resolve records its first argument, while reject records all its arguments as a list, so
        // a rejection fails the comparison below and shows its details.
        module.getDuration(PromiseImpl({ results.add(it[0]) }, { results.add(it.toList()) }))
        run.idleUntil("duration") { results.isNotEmpty() }
        // The script gets whole seconds: the player's milliseconds divided by 1000 with the
        // fraction dropped, so 30 015 ms would give 30.
        assertEquals(listOf<Any?>((view.player.getDuration() / 1000).toInt()), results)
        view.releasePlayer()
    }
}
