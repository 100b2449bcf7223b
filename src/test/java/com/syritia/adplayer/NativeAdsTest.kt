package com.syritia.adplayer

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.syritia.adplayer.player.native_.SimplePlayerControls
import com.syritia.adplayer.player.native_.TexturePlayer
import com.syritia.adplayer.player.web.NativeJsBridge
import com.syritia.adplayer.player.web.PlayerWebView
import com.syritia.adplayer.tags.PlayerTag
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The web player's native path as the app joins it: the banner's player page asks its native bridge
 * for an ad (initAd), the player sets a presenter on the bridge that puts a TexturePlayer with its
 * controls over the page and requests the ad tag with IMA. Under Robolectric IMA's own page (its
 * WebView) runs no script, so no ad is loaded: the load timeout is what answers the page here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.syritia.adplayer.native"])
class NativeAdsTest : AdPlayerAppTest() {
    /** The tag's player in the app's banner: the player view and its page. */
    private fun bannerPlayer(): Triple<PlayerTag, ViewGroup, PlayerWebView> {
        val tag = readyTag()
        val player = showBanner(tag).articleAd.getChildAt(0) as ViewGroup
        return Triple(tag, player, player.getChildAt(0) as PlayerWebView)
    }

    private fun PlayerWebView.bridge() = shadowOf(this).getJavascriptInterface("NativeMediation") as NativeJsBridge

    /** What the page heard last from the native bridge. */
    private fun PlayerWebView.lastAnswer(): String {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(this).lastLoadedUrl
    }

    private fun ViewGroup.nativeViews() = (0 until childCount).map { getChildAt(it) }
        .filter { it is TexturePlayer || it is SimplePlayerControls }

    @Test
    fun thePagesInitAdSetsAPresenterThatRequestsTheAdAndAnswersThePage() {
        val (_, player, page) = bannerPlayer()
        val bridge = page.bridge()
        val before = bridge.nativeVideoPlayer

        bridge.initAd("c1", "vast", "{\"tagUrl\":\"${server.baseUrl()}/vast\",\"loadTimeout\":1000}")
        waitFor("the presenter on the bridge") { bridge.nativeVideoPlayer.let { it != null && it !== before } }
        assertEquals(1.0, bridge.getAdVolume("c1"), 0.0)
        assertEquals(listOf(TexturePlayer::class, SimplePlayerControls::class), player.nativeViews().map { it::class })

        // the ad that IMA can't load here: the page hears the load timeout, and the page shows again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertTrue(page.lastAnswer(), page.lastAnswer().contains("timed out after 1000 ms"))
        assertTrue(page.lastAnswer(), page.lastAnswer().startsWith("javascript:window.eventDispatcher.dispatch(\"c1\", \"error\""))
        assertEquals(emptyList<View>(), player.nativeViews())
    }

    @Test
    fun requestsThePresenterCannotServeAreAnsweredAsErrors() {
        val (_, player, page) = bannerPlayer()
        val bridge = page.bridge()
        val before = bridge.nativeVideoPlayer

        // an initAd without a tag URL sets no presenter
        bridge.initAd("c2", "vast", "{\"loadTimeout\":60000}")
        assertTrue(page.lastAnswer(), page.lastAnswer().contains("failed to parse payload data"))
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(before, bridge.nativeVideoPlayer)

        // starting before the ad is loaded
        bridge.initAd("c2", "vast", "{\"tagUrl\":\"${server.baseUrl()}/vast\",\"loadTimeout\":60000}")
        waitFor("the presenter on the bridge") { bridge.nativeVideoPlayer.let { it != null && it !== before } }
        val first = bridge.nativeVideoPlayer
        bridge.startAd("c2")
        waitFor("the start refused") { page.lastAnswer().contains("StartAd: no ad loaded") }

        // the volume the page sets is the one it reads, and 0 shows the muted button
        bridge.setAdVolume("c2", "{\"volume\":0}")
        waitFor("the volume set") { bridge.getAdVolume("c2") == 0.0 }
        val controls = player.nativeViews().last()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, controls.findViewById<View>(com.syritia.adplayer.R.id.ad_mute_av).visibility)

        // a new initAd replaces the presenter and its views
        bridge.initAd("c3", "vast", "{\"tagUrl\":\"${server.baseUrl()}/vast\",\"loadTimeout\":60000}")
        waitFor("the new presenter") { bridge.nativeVideoPlayer !== first }
        assertEquals(2, player.nativeViews().size)
    }
}
