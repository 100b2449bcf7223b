/*
 * Each test takes the ready tag from readyTag, puts a placement on screen in a new activity, and
 * waits until the tag's player is in it. Waits are needed because the SDK attaches players from
 * its own threads and hands the view work to the main looper, which waitFor runs. Commands to the
 * page are read as the javascript: URL last loaded into the PlayerWebView. Answers from the page
 * are made by calling the PlayerJsBridge registered as MobileCallback directly. The tests of the
 * class share one SDK, so two of them change its config flow and restore it in finally.
 */
package com.syritia.adplayer

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.galneria.live.databinding.ItemBanner3Binding
import com.syritia.adplayer.activities.AdPlayerFullscreenActivity
import com.syritia.adplayer.placements.AdPlayerPlacementView
import com.syritia.adplayer.placements.PlacementType
import com.syritia.adplayer.player.playlist.PlaylistView
import com.syritia.adplayer.player.web.PlayerJsBridge
import com.syritia.adplayer.player.web.PlayerWebView
import com.syritia.adplayer.tags.AdPlayerDisplayMode
import com.syritia.adplayermp.config.SdkConfig
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The app's start (App) initializes the SDK and registers its publisher and tag; the tag comes
 * from the stand-in server, the placement of the app's item_banner_3 layout shows its player, and
 * the tag control calls act on it. Its own sandbox (the extra instrumented package) gives it an
 * SDK that no other test started.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.syritia.adplayer.join"])
class AdPlayerJoinTest : AdPlayerAppTest() {
    companion object {
        /**
         * Registered only by the late-playlist test, so this tag's player is first made after
         * playlists are turned off.
         */
        private const val LATE_PLAYLIST_TAG_ID = "galneria-late-playlist"
    }

    @Test
    fun appStartMakesTheTagReadyAndTheBannerShowsItsPlayer() {
        val tag = readyTag()
        // With TAG_ID "galneria-article", the expected script id is "script-galneria-article".
        assertEquals("script-$TAG_ID", tag.playerConfig.scriptId)
        assertTrue(server.requests().any { it.path == "/player?tag=$TAG_ID&publisher=galneria-live" })

        val binding = showBanner(tag)
        assertEquals(AdPlayerDisplayMode.INREAD, tag.displayMode)
        assertTrue(tag.hasPlayer)
        // Exactly one child: the player view, placed once.
        assertEquals(1, binding.articleAd.childCount)
    }

    @Test
    fun pauseAndResumeChooseWhetherTheTagPlays() {
        val tag = readyTag()
        showBanner(tag)
        // shouldPlay changes off the test thread, so each change is waited for rather than
        // asserted.
        waitFor("the tag chosen to play") { tag.shouldPlay.value }

        tag.pause()
        waitFor("the tag paused") { !tag.shouldPlay.value }

        tag.resume()
        waitFor("the tag playing again") { tag.shouldPlay.value }
    }

    @Test
    fun aPlaylistTagShowsItsPlaylistUnderThePlayerAndAClickPlaysThatContent() {
        // The playlist view is only expected once the fetched config allows playlists.
        waitFor("the SDK config with playlists") { lock.lock { di.get(SdkConfigProvider::class) }.config.value.enablePlaylist }
        val tag = readyTag()
        // The placement's first child is the player, a ViewGroup holding both the page and the
        // playlist.
        val player = showBanner(tag).articleAd.getChildAt(0) as ViewGroup
        val children = (0 until player.childCount).map { player.getChildAt(it) }
        val playlist = children.filterIsInstance<PlaylistView>().single()
        // Two items are the c1 and c2 entries of PLAYLIST; a height above zero means the view was
        // laid out.
        waitFor("the playlist's two items shown") {
            playlist.adapter.itemCount == 2 && playlist.visibility == View.VISIBLE && playlist.height > 0
        }

        // the page's last command is the click's once the play choice has been sent
        waitFor("the tag chosen to play") { tag.shouldPlay.value }
        // No frame is drawn under Robolectric, so the list is measured and laid out by hand to
        // create the row that is clicked.
        playlist.listView.measure(1000, 300)
        playlist.listView.layout(0, 0, 1000, 300)
        playlist.listView.getChildAt(1).performClick()
        // The main looper is run so that the click's command reaches the page before lastLoadedUrl
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        val page = children.filterIsInstance<PlayerWebView>().single()
        // The second row, index 1, becomes setContentByIndex(1).
        assertEquals("javascript:window.avSdkApi.setContentByIndex(1);", shadowOf(page).lastLoadedUrl)
        waitFor("the clicked item highlighted") { playlist.adapter.highlightedItemPosition == 1 }
        // the page tells which content plays by its id
        (shadowOf(page).getJavascriptInterface("MobileCallback") as PlayerJsBridge).onContentPlaying("c1")
        // c1 is the first playlist item, so the highlight moves to position 0.
        waitFor("the page's content highlighted") { playlist.adapter.highlightedItemPosition == 0 }
    }

    @Test
    fun thePageHearsThatItsPlayerIsInTheBannerAndHowMuchOfTheBannerShows() {
        // The banner is inflated by hand rather than through showBanner, so the loop below sees
        // the page's commands from the first main-thread task on.
        readyTag()
        val activity = newActivity()
        val banner = ItemBanner3Binding.inflate(activity.layoutInflater).also { activity.setContentView(it.root) }.articleAd
        // each command the page is sent once the player is in the banner (a player shown before
        // keeps its last one)
        val sent = mutableListOf<String>()
        var page: PlayerWebView? = null
        var last: String? = null
        // The banner placement's exposure flow, whose visible percent is compared with what the
        // page was sent.
        val shown = banner.logic.exposure
        // A check after each main-thread task catches every URL the page is sent, since the shadow
        // keeps only the last one.
        waitForEachTask("the page told how much of the banner shows, once it shows") {
            webView(banner)?.let { current ->
                val url = shadowOf(current).lastLoadedUrl
                // A newly seen page only has its current URL remembered, because that URL can be
                // left over from where the player was before; after that, each changed URL is
                // recorded.
                if (current !== page) page = current else if (url != last) sent += url
                last = url
            }
            // Stops once the banner shows and the last viewability call matches the current
            // percent; at 100 percent that is PAGE + "setViewability(100);".
            shown.value.visiblePercent > 0 && sent.lastOrNull { it.contains("setViewability") } == PAGE + "setViewability(${shown.value.visiblePercent.value});"
        }
        // onExternalAttach must come before any viewability call.
        assertEquals(PAGE + "onExternalAttach();", sent.first { it.contains("onExternalAttach") || it.contains("setViewability") })

        // A hidden banner shows none of itself, so the page must be told 0.
        banner.visibility = View.INVISIBLE
        waitForPageCall(page!!, PAGE + "setViewability(0);")
    }

    @Test
    fun aPlayerMadeBeforeTheConfigAllowsPlaylistsShowsItsPlaylistOnceItDoes() {
        // The cast makes the read-only config flow writable; it is unchecked.
        @Suppress("UNCHECKED_CAST")
        val config = lock.lock { di.get(SdkConfigProvider::class) }.config as MutableStateFlow<SdkConfig>
        waitFor("the SDK config with playlists") { config.value.enablePlaylist }
        // Turned off before the tag's player is made.
        config.value = config.value.copy(enablePlaylist = false)
        try {
            AdPlayer.initializePublisher("galneria-live") { addTag(LATE_PLAYLIST_TAG_ID) }
            val tag = readyTag(LATE_PLAYLIST_TAG_ID)
            val activity = newActivity()
            val placement = AdPlayerPlacementView(activity).apply { attachPlayerTag(LATE_PLAYLIST_TAG_ID) }
            activity.setContentView(placement)
            waitFor("the player in the placement") { tag.attachedToPlacement.value?.placementId == placement.placementId }
            // Looked up anew on each call; it is null when the player has no playlist view.
            fun playlist() = (placement.getChildAt(0) as ViewGroup).let { p -> (0 until p.childCount).map { p.getChildAt(it) } }
                .filterIsInstance<PlaylistView>().singleOrNull()
            // Passes both when there is no playlist view and when it is not visible.
            assertTrue(playlist()?.visibility != View.VISIBLE)

            config.value = config.value.copy(enablePlaylist = true)
            // Turning playlists on must show the playlist in the player that already exists.
            waitFor("the playlist shown") { playlist()?.let { it.visibility == View.VISIBLE && it.height > 0 } == true }
        } finally {
            // Restored even when an assertion fails, so later tests in this class's SDK still see
            // playlists.
            config.value = config.value.copy(enablePlaylist = true)
        }
    }

    @Test
    fun enterFullScreenMovesThePlayerToTheFullscreenActivity() {
        val tag = readyTag()
        showBanner(tag)

        tag.enterFullScreen()
        // Under Robolectric the launch is only recorded, so the test builds the fullscreen
        // activity itself.
        assertTrue(tag.didLaunchFullscreenActivity)
        // the activity as the SDK starts it (the SDK's context is the App of the first test run)
        val intent = Intent(RuntimeEnvironment.getApplication(), AdPlayerFullscreenActivity::class.java)
            .putExtra(AdPlayerFullscreenActivity.TAG_ID_KEY, TAG_ID)
        // Added to activities so that closeActivities destroys it after the test.
        activities += Robolectric.buildActivity(AdPlayerFullscreenActivity::class.java, intent).setup()
        // Fullscreen is matched with `is`, as a type, not by equality.
        waitFor("the player in fullscreen") { tag.attachedToPlacement.value?.type is PlacementType.Fullscreen }
        assertEquals(AdPlayerDisplayMode.FULLSCREEN, tag.displayMode)
    }
}
