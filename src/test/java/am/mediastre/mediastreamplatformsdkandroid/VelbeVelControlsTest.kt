/*
 * Drives the player's controller view under Robolectric and checks what its controls do. The cases
 * are the VOD buttons and their layout, a TV DVR seek on a live, a reload from VOD to live, the
 * brightness and volume bars, the TV subtitle sheet and the DAI clicker. Each test builds a
 * VelbeVel from a config through the rule and waits for READY. It then acts on views found by id
 * in msplayerView and asserts on the player, the views, the events its Recorder heard or the
 * requests the test server received. Each test ends with releasePlayer.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.utils.DvrTimeBar

import android.app.UiModeManager
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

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
class VelbeVelControlsTest {
    @get:Rule
    val run = PlayerRun {
        addAudio("video", "ep1", "Episode 1", 30)
        addAudio("video", "ep2", "Episode 2", 30)
        addAudio("live-stream", "live1", "A live", 30)
    }

    /**
     * Waits until the player's msPlayer reaches STATE_READY; msPlayer is nullable, so a player not
     * built yet reads as not ready.
     */
    private fun ready(player: VelbeVel) =
        run.idleUntil("READY") { player.msPlayer?.playbackState == Player.STATE_READY }

    @Test
    fun theControllersButtonsActOnThePlayer() {
        val activity = run.activity()
        val player = run.player(VelbeVelConfig().apply {
            id = "ep1"
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP4
            nextEpisodeId = "ep2"
        }, activity)
        val events = PlayerRun.Recorder()
        player.addPlayerCallback(events.callback)
        ready(player)
        val view = player.msplayerView!!
        // Pausing first holds the position still, so only the 10 s skips below move it across the
        // 10 s mark.
        player.pause()
        run.idle(200)
        // Each button and bar shows in a place of its own, a button with its picture; the title is the media's.
        val buttons = listOf(R.id.prev_btn, R.id.btn_back_ten, androidx.media3.ui.R.id.exo_play_pause, R.id.btn_fwd_ten, R.id.next_btn,
            R.id.btn_settings, R.id.btn_fullscreen_on, R.id.bright_lay, R.id.volume_control_container, R.id.exo_progress)
            .map { view.findViewById<View>(it) }
        // Maps each control to its rectangle on screen, built from getLocationOnScreen and its
        // size. The asserts also require it to be shown with a non-zero width and height and, for
        // an ImageView, to have a drawable.
        val places = buttons.map { button ->
            assertTrue(button.isShown && button.width > 0 && button.height > 0)
            assertTrue(button !is ImageView || button.drawable != null)
            IntArray(2).also { button.getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + button.width, it[1] + button.height) }
        }
        // Compares each pair of rectangles once (each one against the ones after it); any two
        // controls that overlap fail the test.
        places.forEachIndexed { i, place -> places.drop(i + 1).forEach { assertFalse(Rect.intersects(place, it)) } }
        assertEquals("Episode 1", view.findViewById<TextView>(R.id.txt_title).text.toString())

        // A skip forward of 10 s from near the start must reach at least 10 s, and the skip back
        // must then bring the position below 10 s again.
        view.findViewById<View>(R.id.btn_fwd_ten).performClick()
        run.idleUntil("forward") { player.currentPosition >= 10_000L }
        view.findViewById<View>(R.id.btn_back_ten).performClick()
        run.idleUntil("back") { player.currentPosition < 10_000L }

        // Fullscreen on is reported to the callbacks as onFullscreen and shows the fullscreen-off
        // button in its place.
        view.findViewById<View>(R.id.btn_fullscreen_on).performClick()
        assertTrue(events.names().contains("onFullscreen"))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.btn_fullscreen_off).visibility)

        // With the UI mode set to television, the settings button opens the TV dialog, which the
        // test finds by its fragment tag.
        shadowOf(activity.getSystemService(UiModeManager::class.java))
            .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        view.findViewById<View>(R.id.btn_settings).performClick()
        run.idle(200)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("TVSettingsDialog"))

        // The next button fetches the next episode's media info from the server and reports
        // nextEpisodeLoadRequested with "ep2". The player's media info then turns into the second
        // episode's.
        view.findViewById<View>(R.id.next_btn).performClick()
        run.idleUntil("next episode") { run.server.received.contains("GET /video/ep2.json") }
        assertTrue(events.args("nextEpisodeLoadRequested").contains(listOf("ep2")))
        run.idleUntil("next episode title") { player.mediaInfo?.title == "Episode 2" }
        player.releasePlayer()
    }

    /**
     * Covers a live with DVR on in a 20 s window, seen on a television, where the fake timeline
     * shows and back-to-live stays hidden until a seek behind live is committed.
     */
    @Test
    fun aTvSeekOnALiveWithDvrStartsDvrModeAndBackToLiveLeavesIt() {
        val activity = run.activity()
        shadowOf(activity.getSystemService(UiModeManager::class.java))
            .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        val player = run.player(VelbeVelConfig().apply {
            id = "live1"
            type = VelbeVelConfig.VideoTypes.LIVE
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP4
            dvr = true
            windowDvr = 20
        }, activity)
        ready(player)
        val view = player.msplayerView!!
        val timeBar = view.findViewById<DvrTimeBar>(R.id.exo_progress)
        val fake = view.findViewById<View>(R.id.fake_timeline_view)
        val backToLive = view.findViewById<View>(R.id.btn_back_to_live)
        assertEquals(View.VISIBLE, fake.visibility)
        assertEquals(View.GONE, backToLive.visibility)

        // One step back from the live edge of a 20 s window is half of it: 10 s behind live.
        timeBar.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        // The first DPAD step only moves the bar's scrubber: the fake timeline hides and the
        // position text reads 00:10, yet DVR mode has not started.
        assertEquals(View.GONE, fake.visibility)
        assertEquals("00:10", view.findViewById<android.widget.TextView>(R.id.exo_position).text.toString())
        assertFalse(player.dvrStateManager.isDvrMode())
        // DPAD_CENTER commits the scrub: DVR mode starts at once, and the player's position then
        // settles between 19 s and 21.5 s in READY, with back-to-live shown.
        timeBar.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        assertTrue(player.dvrStateManager.isDvrMode())
        run.idleUntil("seek behind live") {
            player.currentPosition in 19_000L..21_500L && player.msPlayer?.playbackState == Player.STATE_READY
        }
        assertEquals(View.VISIBLE, backToLive.visibility)

        // Back to live takes effect with no idle: DVR mode ends, the fake timeline returns and the
        // button hides.
        backToLive.performClick()
        assertFalse(player.dvrStateManager.isDvrMode())
        assertEquals(View.VISIBLE, fake.visibility)
        assertEquals(View.GONE, backToLive.visibility)
        player.releasePlayer()
    }

    /**
     * Checks that a reload into a live in the same player view sets the controller up for the
     * live.
     */
    @Test
    fun aReloadFromAVodToALiveSetsTheControllerUpForTheLiveWithItsLabel() {
        val player = run.player(VelbeVelConfig().apply {
            id = "ep1"
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP4
        })
        ready(player)
        val view = player.msplayerView!!
        val label = view.findViewById<View>(R.id.live_indicator)
        // A VOD's layout has no fake timeline view at all, so findViewById gives null, and the
        // live label is hidden.
        assertNull(view.findViewById<View>(R.id.fake_timeline_view))
        assertEquals(View.GONE, label.visibility)

        // Reloads into a live with DVR on a 20 s window, in the same view and label object as the
        // VOD.
        player.reloadPlayer(VelbeVelConfig().apply {
            id = "live1"
            type = VelbeVelConfig.VideoTypes.LIVE
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP4
            dvr = true
            windowDvr = 20
        })
        run.idleUntil("the live") { player.mediaInfo?.title == "A live" && player.msPlayer?.playbackState == Player.STATE_READY }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.fake_timeline_view).visibility)
        val text = view.findViewById<TextView>(R.id.live_indicator_text)
        assertEquals(View.VISIBLE, label.visibility)
        assertEquals("LIVE", text.text.toString())
        // 10 s back on a live with DVR starts DVR mode, which the label shows.
        view.findViewById<View>(R.id.btn_back_ten).performClick()
        assertTrue(player.dvrStateManager.isDvrMode())
        assertEquals("DVR", text.text.toString())
        player.releasePlayer()
    }

    @Test
    fun theBrightnessAndVolumeBarsSetTheWindowsBrightnessAndThePlayersVolume() {
        val activity = run.activity()
        val player = run.player(VelbeVelConfig().apply {
            id = "ep1"
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP4
        }, activity)
        ready(player)
        val view = player.msplayerView!!
        // Sets the key step to a quarter of the bar's max and sends one key press, so one press
        // moves the bar by 25%.
        fun SeekBar.step(keyCode: Int) {
            keyProgressIncrement = max / 4
            onKeyDown(keyCode, KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.bright_lay).visibility)
        view.findViewById<SeekBar>(R.id.seekbarBrightness).step(KeyEvent.KEYCODE_DPAD_RIGHT)
        // One step right from zero brightness sets the window's brightness to 0.25.
        assertEquals(0.25f, activity.window.attributes.screenBrightness, 0.01f)
        val volume = view.findViewById<SeekBar>(R.id.seekBarVolume)
        // The volume bar starts full; one step left from max gives a player volume of 0.75.
        assertEquals(volume.max, volume.progress)
        volume.step(KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(0.75f, player.msPlayer!!.volume, 0.01f)
        player.releasePlayer()
    }

    @Test
    fun onATelevisionTheSubtitleButtonShowsAsShowSubtitlesSaysAndOpensTheSubtitleAndAudioSheet() {
        // Serves two WebVTT subtitles and adds them to ep1's media info before the player loads
        // it.
        run.server.setVast("/subs/en.vtt", "WEBVTT\n\n00:01.000 --> 00:02.000\nHello")
        run.server.setVast("/subs/es.vtt", "WEBVTT\n\n00:01.000 --> 00:02.000\nHola")
        run.server.mediaInfo("video", "ep1").put("subtitles", JSONArray()
            .put(JSONObject().put("file", "${run.server.baseUrl()}/subs/en.vtt").put("language", "en"))
            .put(JSONObject().put("file", "${run.server.baseUrl()}/subs/es.vtt").put("language", "es")))
        val activity = run.activity()
        shadowOf(activity.getSystemService(UiModeManager::class.java))
            .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        val config = VelbeVelConfig().apply {
            id = "ep1"
            videoFormat = VelbeVelConfig.AudioVideoFormat.MP4
            showSubtitles = VelbeVelConfig.FlagStatus.ENABLE
        }
        val player = run.player(config, activity)
        ready(player)
        val button = player.msplayerView!!.findViewById<View>(androidx.media3.ui.R.id.exo_subtitle)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        run.idle(200)
        // The TV sheet shows one row per subtitle plus an off row, so two subtitles give three
        // rows.
        val sheet = activity.supportFragmentManager.findFragmentByTag("TVSubtitleAudioDialog") as TVSubtitleAudioDialog
        // Off and the two subtitles.
        assertEquals(3, sheet.requireView().findViewById<LinearLayout>(R.id.subtitle_options_container).childCount)
        sheet.dismiss()

        // Reloads with showSubtitles disabled. The wait checks both the new config and READY so
        // that the button is read after the reload has set the controller up.
        player.reloadPlayer(config.copy().apply { showSubtitles = VelbeVelConfig.FlagStatus.DISABLE })
        run.idleUntil("reload") { player.msConfig?.showSubtitles == VelbeVelConfig.FlagStatus.DISABLE && player.msPlayer?.playbackState == Player.STATE_READY }
        assertEquals(View.GONE, button.visibility)
        player.releasePlayer()
    }

    @Test
    fun theStreamsDaiEventsShowTheClickerWhichOpensTheAdsClickThroughUrl() {
        // Serves a DAI ad with a click-through URL and turns on the live's ad insertion with the
        // same asset key.
        run.server.addDaiAd("key1", 120, "google_ad_1", "https://ads.example/landing")
        run.server.mediaInfo("live-stream", "live1").put("ad_insertion_google", JSONObject().put("enabled", true).put("asset_key", "key1"))
        val activity = run.activity()
        val player = run.player(VelbeVelConfig().apply {
            id = "live1"
            type = VelbeVelConfig.VideoTypes.LIVE
        }, activity)
        // The wait ends once the DAI controller reports the served ad's click-through URL.
        run.idleUntil("the ad's click-through") { player.daiController?.getClickthroughUrl() == "https://ads.example/landing" }
        val clicker = player.msplayerView!!.findViewById<View>(R.id.dai_clicker_layout)
        assertEquals(View.VISIBLE, clicker.visibility)
        // A click on the clicker starts an ACTION_VIEW intent for that URL, read back from the
        // shadow activity.
        clicker.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://ads.example/landing", opened.dataString)
        player.releasePlayer()
    }
}
