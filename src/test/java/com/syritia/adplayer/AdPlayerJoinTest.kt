package com.syritia.adplayer

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.galneria.live.databinding.ItemBanner3Binding
import com.syritia.adplayer.activities.AdPlayerFullscreenActivity
import com.syritia.adplayer.placements.PlacementType
import com.syritia.adplayer.player.playlist.PlaylistView
import com.syritia.adplayer.player.web.PlayerJsBridge
import com.syritia.adplayer.player.web.PlayerWebView
import com.syritia.adplayer.tags.AdPlayerDisplayMode
import com.syritia.adplayer.tags.AdPlayerTag
import com.syritia.adplayer.tags.AdPlayerTagInitCallback
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.standin.AdServerStandIn
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The app's start (App) initializes the SDK and registers its publisher and tag; the tag comes
 * from the stand-in server, the placement of the app's item_banner_3 layout shows its player, and
 * the tag control calls act on it. Its own sandbox (the extra instrumented package) gives it an
 * SDK that no other test started.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.syritia.adplayer.join"])
class AdPlayerJoinTest {
    companion object {
        private lateinit var server: AdServerStandIn
        private const val TAG_ID = "galneria-article"

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = AdServerStandIn()
            System.setProperty("com.syritia.adplayer.configUrl", server.configUrl())
            System.setProperty("com.syritia.adplayer.tagScriptUrl", server.tagScriptUrl())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.close()
        }
    }

    private val activities = mutableListOf<ActivityController<out Activity>>()

    @After
    fun closeActivities() {
        activities.forEach { it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun readyTag(): PlayerTag {
        val results = LinkedBlockingQueue<Any>()
        AdPlayer.getTagWhenReady(TAG_ID, object : AdPlayerTagInitCallback {
            override fun onTagReady(tag: AdPlayerTag) { results.put(tag) }
            override fun onError(error: AdPlayerError, tagId: String?) { results.put(error) }
        })
        val result = results.poll(10, TimeUnit.SECONDS)
        assertTrue("tag not ready: $result", result is PlayerTag)
        return result as PlayerTag
    }

    private fun showBanner(tag: PlayerTag): ItemBanner3Binding {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().also { activities += it }.get()
        val binding = ItemBanner3Binding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)
        waitFor("the player in the banner") {
            tag.attachedToPlacement.value?.placementId == binding.articleAd.placementId
        }
        return binding
    }

    @Test
    fun appStartMakesTheTagReadyAndTheBannerShowsItsPlayer() {
        val tag = readyTag()
        assertEquals("script-$TAG_ID", tag.playerConfig.scriptId)
        assertTrue(server.requests().any { it.path == "/player?tag=$TAG_ID&publisher=galneria-live" })

        val binding = showBanner(tag)
        assertEquals(AdPlayerDisplayMode.INREAD, tag.displayMode)
        assertTrue(tag.hasPlayer)
        assertEquals(1, binding.articleAd.childCount)
    }

    @Test
    fun pauseAndResumeChooseWhetherTheTagPlays() {
        val tag = readyTag()
        showBanner(tag)
        waitFor("the tag chosen to play") { tag.shouldPlay.value }

        tag.pause()
        waitFor("the tag paused") { !tag.shouldPlay.value }

        tag.resume()
        waitFor("the tag playing again") { tag.shouldPlay.value }
    }

    @Test
    fun aPlaylistTagShowsItsPlaylistUnderThePlayerAndAClickPlaysThatContent() {
        waitFor("the SDK config with playlists") { lock.lock { di.get(SdkConfigProvider::class) }.config.value.enablePlaylist }
        val tag = readyTag()
        val player = showBanner(tag).articleAd.getChildAt(0) as ViewGroup
        val children = (0 until player.childCount).map { player.getChildAt(it) }
        val playlist = children.filterIsInstance<PlaylistView>().single()
        waitFor("the playlist's two items shown") {
            playlist.adapter.itemCount == 2 && playlist.visibility == View.VISIBLE && playlist.height > 0
        }

        // the page's last command is the click's once the play choice has been sent
        waitFor("the tag chosen to play") { tag.shouldPlay.value }
        playlist.listView.measure(1000, 300)
        playlist.listView.layout(0, 0, 1000, 300)
        playlist.listView.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val page = children.filterIsInstance<PlayerWebView>().single()
        assertEquals("javascript:window.avSdkApi.setContentByIndex(1);", shadowOf(page).lastLoadedUrl)
        waitFor("the clicked item highlighted") { playlist.adapter.highlightedItemPosition == 1 }
        // the page tells which content plays by its id
        (shadowOf(page).getJavascriptInterface("MobileCallback") as PlayerJsBridge).onContentPlaying("c1")
        waitFor("the page's content highlighted") { playlist.adapter.highlightedItemPosition == 0 }
    }

    @Test
    fun enterFullScreenMovesThePlayerToTheFullscreenActivity() {
        val tag = readyTag()
        showBanner(tag)

        tag.enterFullScreen()
        assertTrue(tag.didLaunchFullscreenActivity)
        // the activity as the SDK starts it (the SDK's context is the App of the first test run)
        val intent = Intent(RuntimeEnvironment.getApplication(), AdPlayerFullscreenActivity::class.java)
            .putExtra(AdPlayerFullscreenActivity.TAG_ID_KEY, TAG_ID)
        activities += Robolectric.buildActivity(AdPlayerFullscreenActivity::class.java, intent).setup()
        waitFor("the player in fullscreen") { tag.attachedToPlacement.value?.type is PlacementType.Fullscreen }
        assertEquals(AdPlayerDisplayMode.FULLSCREEN, tag.displayMode)
    }
}
