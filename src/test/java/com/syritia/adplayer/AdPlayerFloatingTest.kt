package com.syritia.adplayer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.syritia.adplayer.activities.AdPlayerFullscreenActivity
import com.syritia.adplayer.placements.AdPlayerPlacementView
import com.syritia.adplayer.placements.FloatingType
import com.syritia.adplayer.placements.PlacementType
import com.syritia.adplayer.placements.SplitView
import com.syritia.adplayer.player.web.PlayerJsBridge
import com.syritia.adplayer.tags.AdPlayerDisplayMode
import com.syritia.adplayer.tags.AdPlayerEvent
import com.syritia.adplayer.tags.AdPlayerPlayingState
import com.syritia.adplayer.tags.AdPlayerPlayingStateListener
import com.syritia.adplayer.tags.AdPlayerTagEventsListener
import com.syritia.adplayer.placements.PlayerPlacement
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayer.tags.PlayerTagImpl
import com.syritia.adplayermp.config.SdkConfig
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import java.util.concurrent.CopyOnWriteArrayList
import java.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.`when`
import org.mockito.Mockito.mock
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Tags of the app's publisher (started by App as in AdPlayerJoinTest) in a placement inside a
 * scrolling article whose floating scope is the article: while a tag plays and its placement
 * scrolls out of view, the player floats over the article (split beside its controls when it
 * floats at the bottom), until the placement returns or the floating player is closed; and the
 * tag control calls reach the page. Its own sandbox, as the join test's.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.syritia.adplayer.floating"])
class AdPlayerFloatingTest : AdPlayerAppTest() {
    companion object {
        private const val SPLIT_TAG_ID = "galneria-split"
        private const val CONTROLS_TAG_ID = "galneria-controls"
        private const val CLOSABLE_TAG_ID = "galneria-closable"
        private const val RELEASED_TAG_ID = "galneria-released"
        private const val MOVING_TAG_ID = "galneria-moving"
        private const val FULLSCREEN_TAG_ID = "galneria-to-fullscreen"

        @JvmStatic
        @BeforeClass
        fun configureServer() {
            // splits are on; a tag that floats at the bottom splits its mini-player with its controls
            server.sdkConfigOptions = "\"enableSplit\":true,"
            server.floating[SPLIT_TAG_ID] = "{\"position\":\"bottom\",\"size\":0.5}"
            server.floating[CLOSABLE_TAG_ID] = "{\"position\":\"top-right\",\"size\":0.4,\"closeButton\":true}"
            server.floating[FULLSCREEN_TAG_ID] = server.floating[CLOSABLE_TAG_ID]!!
        }
    }

    /** An article: the placement at its top, then a long text; the article is the floating scope,
     *  given in code or as a layout gives it (the placement's attributes). */
    private class Article(activity: Activity, tagId: String, scopeInAttributes: Boolean) {
        // a scope closed in one test stays closed (by its id) for the class's SDK: an id of its own
        val scroll = ScrollView(activity).apply { id = if (scopeInAttributes) android.R.id.list else View.generateViewId() }
        val placement = if (scopeInAttributes) {
            AdPlayerPlacementView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.player_tag, tagId)
                .addAttribute(R.attr.floating_scope, "@android:id/list").build())
        } else {
            AdPlayerPlacementView(activity).apply { attachPlayerTag(tagId) }
        }

        init {
            val column = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            column.addView(placement, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            column.addView(View(activity), ViewGroup.LayoutParams.MATCH_PARENT, 4000)
            scroll.addView(column)
            activity.setContentView(FrameLayout(activity).apply { addView(scroll) })
            if (!scopeInAttributes) placement.setFloatingScope(scroll)
        }
    }

    private fun showArticle(tag: PlayerTag, scopeInAttributes: Boolean = false): Article {
        val activity = newActivity()
        val article = Article(activity, tag.id, scopeInAttributes)
        waitFor("the player in the article") { tag.attachedToPlacement.value?.placementId == article.placement.placementId }
        return article
    }

    /** The page tells the SDK that its ad plays; the SDK readies its floating copy over the article. */
    private fun adPlays(tag: PlayerTag, article: Article) {
        val page = webView(article.placement)!!
        (shadowOf(page).getJavascriptInterface("MobileCallback") as PlayerJsBridge).onAdPlaying()
        waitFor("the ad playing") { tag.isPlaying }
        waitFor("the floating copy over the article") { (article.scroll.parent as ViewGroup).childCount > 1 }
    }

    /** Scrolls the article as a reader does, and tells the SDK (no frame is drawn under Robolectric,
     *  which is when a scroll reaches the placements' scroll listeners). */
    private fun scrollTo(article: Article, y: Int) {
        article.scroll.scrollTo(0, y)
        AdPlayer.reportLayoutChange()
    }

    /** A tag of its own, registered by the publisher, playing and floating over its article scrolled away. */
    private fun floatingTag(tagId: String): Pair<PlayerTag, Article> {
        AdPlayer.initializePublisher("galneria-live") { addTag(tagId) }
        val tag = readyTag(tagId)
        val article = showArticle(tag)
        adPlays(tag, article)
        scrollTo(article, 3000)
        waitFor("the player floating") { tag.displayMode == AdPlayerDisplayMode.FLOATING }
        return tag to article
    }

    @Test
    fun aPlayingTagFloatsWhileItsPlacementIsScrolledAwayAndReturnsToIt() {
        val tag = readyTag()
        val article = showArticle(tag, scopeInAttributes = true)
        adPlays(tag, article)
        assertEquals(AdPlayerDisplayMode.INREAD, tag.displayMode)

        scrollTo(article, 3000)
        waitFor("the player floating") { tag.displayMode == AdPlayerDisplayMode.FLOATING }
        assertEquals(PlacementType.Floating(), tag.attachedToPlacement.value?.type)
        // the player shows over the article, not in it
        val overArticle = (article.scroll.parent as ViewGroup).getChildAt(1)
        assertTrue(webView(overArticle)!!.isShown)
        assertEquals(null, webView(article.placement))

        scrollTo(article, 0)
        waitFor("the player back in the article") { tag.attachedToPlacement.value?.placementId == article.placement.placementId }
        assertEquals(AdPlayerDisplayMode.INREAD, tag.displayMode)
    }

    @Test
    fun aTagFloatingAtTheBottomSplitsWithControlsThatActOnIt() {
        val (tag, article) = floatingTag(SPLIT_TAG_ID)
        assertEquals(PlacementType.Floating(FloatingType.SPLIT), tag.attachedToPlacement.value?.type)
        val split: SplitView = (article.scroll.parent as View).findViewById(R.id.ad_player_split_view_id)
        val pauseText: TextView = split.findViewById(R.id.split_view_button_pause_text)
        waitFor("the split view showing the ad playing") { pauseText.text == "Pause" }

        // ads start muted: the button unmutes the ad
        split.findViewById<View>(R.id.split_view_button_mute).performClick()
        val page = webView(split.parent as View)!!
        waitForPageCall(page, "javascript:window.avSdkApi.unmute();")
        assertTrue(!tag.adMutedState.value)

        split.findViewById<View>(R.id.split_view_button_pause).performClick()
        waitForPageCall(page, "javascript:window.avSdkApi.pause();")
        assertTrue(!tag.shouldPlay.value)
    }

    @Test
    fun theTagControlCallsReachThePageAndTheTagsListeners() {
        AdPlayer.initializePublisher("galneria-live") { addTag(CONTROLS_TAG_ID) }
        val tag = readyTag(CONTROLS_TAG_ID)
        val events = CopyOnWriteArrayList<AdPlayerEvent>()
        val states = CopyOnWriteArrayList<AdPlayerPlayingState>()
        tag.eventsListener = AdPlayerTagEventsListener { _, event -> events += event }
        tag.playingStateListener = AdPlayerPlayingStateListener { states += it }
        val article = showArticle(tag)
        val page = webView(article.placement)!!
        val bridge = shadowOf(page).getJavascriptInterface("MobileCallback") as PlayerJsBridge
        adPlays(tag, article)
        assertTrue(states.last().isPlaying && states.last().isAd)

        // the page offers the skip: the tag is skippable, the publisher hears it, and a skip goes back
        bridge.onSkipAvailable()
        waitFor("the ad skippable") { tag.playingState.value.isSkippable }
        waitFor("the skip event") { events.any { it is AdPlayerEvent.AdSkippableStateChange } }
        tag.skipAd()
        waitForPageCall(page, PAGE + "skipAd();")

        tag.setAdMuted(false)
        waitForPageCall(page, PAGE + "unmute();")
        tag.setContentVolume(0.5f)
        waitForPageCall(page, PAGE + "setVolume(0.5);")

        // content navigation goes to the page once content plays
        bridge.onContentPlaying("c1")
        waitFor("the content playing") { tag.isPlaying && !tag.playingState.value.isAd }
        tag.nextContent()
        waitForPageCall(page, PAGE + "nextContent();")
        tag.previousContent()
        waitForPageCall(page, PAGE + "prevContent();")

        // the page's network filter answers the requests it blocks empty
        val adRequest = mock(WebResourceRequest::class.java)
        `when`(adRequest.url).thenReturn(Uri.parse("https://ads.example/ad.js"))
        bridge.onNetFilter("{\"block\":[\"ads\\\\.example\"]}")
        waitFor("the request blocked") { page.webViewClient.shouldInterceptRequest(page, adRequest) != null }

        val player = page.parent as View
        tag.hidePlayer()
        assertEquals(View.INVISIBLE, player.visibility)
        tag.showPlayer()
        assertEquals(View.VISIBLE, player.visibility)

        // closing tells the page, frees the placement and ends the tag
        tag.close()
        waitForPageCall(page, PAGE + "close();")
        // then the page is emptied before it is destroyed
        waitForPageCall(page, "about:blank")
        waitFor("the player out of the article") { article.placement.childCount == 0 }
        assertTrue(tag.playingState.value is AdPlayerPlayingState.Closed)
        assertTrue(events.any { it is AdPlayerEvent.Closed })
        assertFalse(tag.hasPlayer)
    }

    @Test
    fun closingTheFloatingPlayerEndsFloatingInItsScope() {
        val (tag, article) = floatingTag(CLOSABLE_TAG_ID)

        val layer = article.scroll.parent as ViewGroup
        val closeButtons = ArrayList<View>()
        layer.getChildAt(1).findViewsWithText(closeButtons, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        closeButtons.single().performClick()
        waitFor("the floating player gone") { layer.childCount == 1 }
        waitFor("the tag stopped") { !tag.shouldPlay.value }

        // back in view the tag plays in the article; out of view again it no longer floats
        scrollTo(article, 0)
        waitFor("the tag playing in the article") { tag.shouldPlay.value && tag.displayMode == AdPlayerDisplayMode.INREAD }
        scrollTo(article, 3000)
        waitFor("the tag stopped") { !tag.shouldPlay.value }
        assertEquals(1, layer.childCount)
        assertEquals(AdPlayerDisplayMode.INREAD, tag.displayMode)
    }

    @Test
    fun aFloatingPlayerMovedToFullscreenTakesItsCloseButtonAlong() {
        val (tag, article) = floatingTag(FULLSCREEN_TAG_ID)
        val layer = article.scroll.parent as ViewGroup
        val closeButtons = ArrayList<View>()
        layer.findViewsWithText(closeButtons, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        assertEquals(1, closeButtons.size)

        tag.enterFullScreen()
        val intent = Intent(article.scroll.context, AdPlayerFullscreenActivity::class.java)
            .putExtra(AdPlayerFullscreenActivity.TAG_ID_KEY, FULLSCREEN_TAG_ID)
        activities += Robolectric.buildActivity(AdPlayerFullscreenActivity::class.java, intent).setup()
        waitFor("the player in fullscreen") { tag.displayMode == AdPlayerDisplayMode.FULLSCREEN }
        closeButtons.clear()
        layer.findViewsWithText(closeButtons, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        assertEquals(0, closeButtons.size)
    }

    @Test
    fun aTagOutOfEveryPlacementReleasesItsPlayerOnTheMainThread() {
        AdPlayer.initializePublisher("galneria-live") { addTag(RELEASED_TAG_ID) }
        val tag = readyTag(RELEASED_TAG_ID)
        val article = showArticle(tag)
        val page = webView(article.placement)!!
        @Suppress("UNCHECKED_CAST")
        val config = lock.lock { di.get(SdkConfigProvider::class) }.config as MutableStateFlow<SdkConfig>
        val retention = config.value.playerViewRetentionTimeMilli
        config.value = config.value.copy(playerViewRetentionTimeMilli = 100)
        try {
            activities.removeAt(0).pause().stop().destroy()
            shadowOf(Looper.getMainLooper()).idle()
            // the countdown has run out, and the release waits for the main thread
            Thread.sleep(1000)
            assertFalse(shadowOf(page).wasDestroyCalled())
            waitFor("the player released") { shadowOf(page).wasDestroyCalled() }
            assertFalse(tag.hasPlayer)
        } finally {
            config.value = config.value.copy(playerViewRetentionTimeMilli = retention)
        }
    }

    @Test
    fun aTransitionCarriesThePlayerOverTheArticleIntoTheOtherPlacement() {
        AdPlayer.initializePublisher("galneria-live") { addTag(MOVING_TAG_ID) }
        val tag = readyTag(MOVING_TAG_ID) as PlayerTagImpl
        val article = showArticle(tag)
        val other = AdPlayerPlacementView(article.placement.context)
        (article.placement.parent as ViewGroup).addView(other, 1, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300))
        AdPlayer.reportLayoutChange()
        waitFor("the placement in view") { article.placement.logic.exposure.value.visiblePercent > 0 }

        // the layout's placements don't ask for the animation; this one does
        tag.attachToPlacement(object : PlayerPlacement by other.logic { override val animateTransition = true })
        // the player moves over the article, in neither placement, until the animation ends there
        assertEquals(null, webView(article.placement))
        assertEquals(null, webView(other))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(webView(other) != null)
    }
}
