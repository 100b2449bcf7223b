/*
 * Runs ITGOverlayView against a local overlay server in a landscape Robolectric activity. It
 * covers channel loading and sign-in, variables, sequences, flexis injected or fired by clocks,
 * pause ads, keys, saved state, button actions, blocking, television behavior and the Media3
 * playback component. setUp gives each test a fresh server and activity and clears ITGSettings.
 * Overlays come from overlay(), which attaches the shared listener that fills channelLoads, users
 * and events. Work happens both on the main looper and on network threads, so waitFor idles the
 * looper and sleeps in turns until a condition holds.
 */
package com.valnolio.inthegametv

import android.app.ActivityManager
import android.app.UiModeManager
import android.content.Intent
import android.content.res.Configuration
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleRegistry
import androidx.media3.ui.PlayerView
import am.mediastre.mediastreamplatformsdkandroid.VelbeVel
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig
import am.mediastre.standin.PlatformServerStandIn
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.valnolio.inthegametv.data.ButtonAction
import com.valnolio.inthegametv.data.CloseOption
import com.valnolio.inthegametv.domain.model.AnalyticsEventSnapshot
import com.valnolio.inthegametv.di.FetchChannelInfoFactory
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AnimationOptions
import com.valnolio.inthegametv.itg.savingState.ITGSequenceSavedState
import com.valnolio.inthegametv.di.ProcessVariablesFactory
import com.valnolio.inthegametv.domain.model.UserSnapshot
import com.valnolio.inthegametv.domain.useCase.variable.ProcessVariables
import com.valnolio.inthegametv.integration.ITGMedia3PlayerAdapter
import com.valnolio.inthegametv.integration.ITGPlaybackComponent
import com.valnolio.inthegametv.interaction.ITGPersonalAreaView
import com.valnolio.standin.OverlayServerStandIn
import java.time.Duration
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// flexis are shown in landscape only
@Config(qualifiers = "land")
@RunWith(RobolectricTestRunner::class)
class ITGOverlayViewTest {

    private lateinit var server: OverlayServerStandIn
    private lateinit var activity: FragmentActivity
    /**
     * The listener fills these: each stream URL from channelInfoDidLoad, each user snapshot, and
     * one text line per time request, seek, deep link, and content start or end.
     */
    private val channelLoads = mutableListOf<String?>()
    private val users = mutableListOf<UserSnapshot>()
    private val events = mutableListOf<String>()

    /**
     * This listener reports a 60 s video and no aspect ratio, and ignores the callbacks that have
     * empty bodies.
     */
    private val listener = object : ITGOverlayView.ITGOverlayListener {
        override fun userState(userSnapshot: UserSnapshot) { users += userSnapshot }
        override fun overlayProducedAnalyticsEvent(eventSnapshot: AnalyticsEventSnapshot) {}
        override fun overlayRequestedVideoTime() { events += "videoTime" }
        override fun overlayRequestedVideoDuration() = 60_000L
        override fun overlayRequestedSeekTo(timestampMillis: Long) { events += "seek $timestampMillis" }
        override fun overlayRequestedFocus(focusView: View) {}
        override fun overlayReleasedFocus() {}
        override fun overlayRequestedPause() {}
        override fun overlayRequestedPlay() {}
        override fun overlayReceivedDeeplink(customUrl: String) { events += "message $customUrl" }
        override fun overlayClosedByUser(type: CloseOption, timestamp: Long) {}
        override fun overlayDidPresentContent(content: ITGContent) { events += "present $content" }
        override fun overlayDidEndPresentingContent(content: ITGContent) { events += "end $content" }
        override fun overlayDidTapVideo() {}
        override fun overlayDidShowSidebar() {}
        override fun overlayDidHideSidebar() {}
        override fun overlayClickedUserArea() {}
        override fun overlayRequestedVideoAspectRatio(): Float? = null
        override fun channelInfoDidLoad(streamUrl: String?) { channelLoads += streamUrl }
    }

    @Before
    fun setUp() {
        server = OverlayServerStandIn.start()
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // the device gate reads the device's memory: this one reports 4 GB
        val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(activityManager).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30 })
        // the overlay's stores outlive a test: each test signs in anew to its own server
        ITGSettings(activity).clearAll()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * The new overlay becomes the activity's whole content, so it is attached to a window and
     * replaces any overlay made earlier in the same test.
     */
    private fun overlay(): ITGOverlayView =
        ITGOverlayView(activity, server.environment).also {
            it.listener = listener
            activity.setContentView(it)
        }

    /** Runs the main looper (and its clock) until [done] holds, while the network answers. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // Up to 1000 rounds of 50 ms looper time plus 20 ms of real sleep; the sleeps alone add up
        // to 20 s before the test fails with the requests received so far.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what; requests: ${server.received}")
    }

    /**
     * Builds a closable one-minute flexi with no wait. It has one item over the top-left 50% x
     * 20%, holding a single element of the given type, with the text as its value and the given
     * actions.
     */
    private fun label(text: String, type: String = "label", actions: String = "[]") = JsonParser.parseString(
        """{"name":"$text","screen":{"closable":true,"waitOnReady":0,"duration":"00:01:00"},
           "items":[{"rect":{"x":"0%","y":"0%","width":"50%","height":"20%"},
             "rows":[{"height":"100%","columns":[{"width":"100%","element":{"type":"$type","value":"$text","actions":$actions}}]}]}]}"""
    ).asJsonObject

    /**
     * Waits on channelLoads, which channelInfoDidLoad fills, rather than on the server's requests.
     */
    private fun loaded(overlay: ITGOverlayView, slug: String = "news") {
        overlay.load("acc", slug)
        waitFor("the channel") { channelLoads.isNotEmpty() }
    }

    @Test
    fun loadsAChannelAndSignsIn() {
        server.addChannel("acc", "news")
        loaded(overlay())

        // Sign-in is a PUT to the user endpoint, and the snapshot that follows carries user-1.
        assertTrue(server.received.contains("PUT /api/v2/user"))
        assertTrue(server.received.contains("GET /api/v2/channel/news"))
        waitFor("the user") { users.isNotEmpty() }
        assertEquals("user-1", users.last().id)
    }

    @Test
    fun loadsAChannelWhereTheLocaleWritesOtherDigits() {
        server.addChannel("acc", "news")
        val locale = Locale.getDefault()
        // Persian formats digits in another script; loading must still reach channelInfoDidLoad,
        // and the default locale is restored even if it fails.
        Locale.setDefault(Locale.forLanguageTag("fa"))
        try {
            loaded(overlay())
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun variablesTakeTheSignedInUserTheChannelAndTheHostsVars() {
        server.addChannel("acc", "news")
        // The host's vars include a null value, which processing turns into empty text.
        overlay().load("acc", "news", vars = mapOf("team" to "red & blue", "none" to null))
        waitFor("the channel") { channelLoads.isNotEmpty() }

        // ProcessVariablesFactory builds the use case from the library's dependencies, so it sees
        // the user and the channel this overlay loaded.
        fun process(input: String) = runBlocking { ProcessVariablesFactory()(ProcessVariables.Param(input)) }
        // unknown placeholders are dropped; values are encoded only inside a URL
        assertEquals("user-1 on news: red & blue", process("{user.name} on {channel.slug}: {vars.team}{vars.none}{other}"))
        // Only inside a URL is "red & blue" encoded, with spaces as %20 and the ampersand as %26.
        assertEquals("https://a.example/p?c=news&t=red%20%26%20blue", process("https://a.example/p?c={channelSlug}&t={vars.team}"))
    }

    @Test
    fun aRotationShowsTheNextUnseenItemEachTimeThenStartsOver() {
        // Each item points at a flexi by id and has no delay, pause or conditions.
        val item = { id: String ->
            """{"id":"$id","timeToStay":30,"module":"flexi","conditional":{"conditions":[],"name":""},
                "delayTime":0,"feedbackTime":0,"isDelay":false,"isPause":false}"""
        }
        val sequence = JsonParser.parseString(
            """{"id":"seq","activitiesToShow":"rotation","items":[${item("s1")},${item("s2")}]}"""
        ).asJsonObject
        val flexis = listOf(
            OverlayServerStandIn.flexi("s1", "one", label("One")),
            OverlayServerStandIn.flexi("s2", "two", label("Two")),
        )
        server.addChannel("acc", "news", flexis, sequences = listOf(sequence))
        val overlay = overlay()
        loaded(overlay)

        val shown = mutableListOf<String>()
        repeat(3) {
            // Each round shows the channel's single rotation sequence afresh, then closes it once
            // an item appears.
            overlay.sequenceManager.displaySequence(
                FetchChannelInfoFactory()(Unit)!!.sequence!!.single(), null, null, null, null, false, false
            )
            waitFor("an item") { texts(overlay).any { it == "One" || it == "Two" } }
            shown += texts(overlay).first { it == "One" || it == "Two" }
            overlay.closeAll()
            waitFor("the close") { texts(overlay).none { it == "One" || it == "Two" } }
        }
        // With two items, the third round starts over at the first.
        assertEquals(listOf("One", "Two", "One"), shown)
    }

    @Test
    fun injectedFlexiShowsAndCloses() {
        server.addChannel("acc", "news")
        val overlay = overlay()
        loaded(overlay)

        overlay.injectFlexi(label("Hello").toString())
        waitFor("the flexi") { overlay.currentContent().contains(ITGContent.FLEXI) }
        assertTrue(events.contains("present FLEXI"))
        // its components: the label shows its text
        waitFor("the label") { texts(overlay).contains("Hello") }

        overlay.closeFlexi()
        waitFor("the close") { !overlay.currentContent().contains(ITGContent.FLEXI) }
    }

    @Test
    fun clockFiresWhenTheVideoPlaysPastIt() {
        val flexi = OverlayServerStandIn.flexi("f1", "clocked", label("Clock"))
        // The clock is set at 5 s of video time.
        server.addChannel("acc", "news", listOf(flexi), listOf(clock("f1", time = 5_000)))
        val overlay = overlay()
        loaded(overlay)

        overlay.videoPlaying(1_000, false)
        // Two more seconds of looper time after playing at 1 s stay short of 5 s, so no flexi yet;
        // waitFor's further looper time then carries playback past the clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(overlay.currentContent().contains(ITGContent.FLEXI))
        waitFor("the clock's flexi") { overlay.currentContent().contains(ITGContent.FLEXI) }
    }

    @Test
    fun pauseAdShowsAfterAUserPause() {
        val flexi = OverlayServerStandIn.flexi("ad", "pause ad", label("Ad"))
        server.addChannel("acc", "news", listOf(flexi), listOf(clock("ad", time = 0, pauseAd = true)))
        val overlay = overlay()
        loaded(overlay)

        // initiatedBySDK = false makes this a user pause, which the pauseAd clock needs before its
        // flexi shows.
        overlay.videoPaused(10_000, initiatedBySDK = false, playWhenReady = false)
        waitFor("the pause ad") { overlay.currentContent().contains(ITGContent.FLEXI) }
        // Playing again closes the pause ad.
        overlay.videoPlaying(10_000, false)
        waitFor("the pause ad to close") { !overlay.currentContent().contains(ITGContent.FLEXI) }
    }

    @Test
    fun anOtherKeyClosesTheFlexiWhileBackIsKept() {
        server.addChannel("acc", "news")
        val overlay = overlay()
        loaded(overlay)
        overlay.injectFlexi(label("Keys").toString())
        waitFor("the flexi") { overlay.currentContent().contains(ITGContent.FLEXI) }

        // Back is consumable while the flexi shows.
        assertTrue(overlay.isKeyEventConsumable(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        // Menu is not consumable, and checking it is enough to start closing the flexi.
        assertFalse(overlay.isKeyEventConsumable(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)))
        waitFor("the close") { !overlay.currentContent().contains(ITGContent.FLEXI) }
    }

    @Test
    fun savedStateRestoresTheChannelWithoutLoadingItAgain() {
        server.addChannel("acc", "news")
        val first = overlay()
        loaded(first)
        val outState = Bundle()
        first.onSaveInstanceState(outState)

        // the state goes through a Parcel as the system keeps it
        val parcel = Parcel.obtain()
        parcel.writeBundle(outState)
        parcel.setDataPosition(0)
        // Reading with the test's class loader lets the saved state's parcelable classes be found.
        val restored = parcel.readBundle(javaClass.classLoader)!!
        parcel.recycle()

        channelLoads.clear()
        val second = overlay()
        second.load("acc", "news", savedState = restored)
        waitFor("the restored channel") { channelLoads.isNotEmpty() }
        // One GET in all: the second overlay took the channel from the restored bundle.
        assertEquals(1, server.received.count { it == "GET /api/v2/channel/news" })
    }

    @Test
    fun liveInjectionShowsTheFlexi() {
        server.addChannel("acc", "news", live = true)
        val overlay = overlay()
        loaded(overlay)
        // The live connection shows as a GET on the storket data path for the channel slug.
        waitFor("the live connection") { server.received.any { it.startsWith("GET /storket/data/news") } }

        // The server pushes the flexi down the open live connection.
        server.inject(OverlayServerStandIn.flexi("live-1", "live", label("Live")))
        waitFor("the injected flexi") { overlay.currentContent().contains(ITGContent.FLEXI) }
    }

    @Test
    fun thePlayersStartPutsTheOverlayOverThePlayerAndLoadsTheChannel() {
        server.addChannel("acc", "news")
        val platform = PlatformServerStandIn.start()
        try {
            platform.addAudio("video", "tone1", "A tone", 30)
            // The media's itg block names the account and channel, which is how starting the
            // player reaches the overlay.
            platform.mediaInfo("video", "tone1")
                .put("itg", JSONObject().put("enabled", true).put("accountId", "acc").put("channel", "news"))
            // The overlay library's dependencies are set to the local server's environment before
            // the player builds its component.
            LibraryModule.initializeDI(activity, server.environment)
            val frame = FrameLayout(activity)
            activity.setContentView(frame)
            val config = VelbeVelConfig().apply {
                id = "tone1"
                type = VelbeVelConfig.VideoTypes.VOD
                videoFormat = VelbeVelConfig.AudioVideoFormat.MP4
            }
            // Building the player starts it, and it adds an ITGPlaybackComponent to the frame.
            VelbeVel(activity, config, frame, PlayerView(activity), activity.supportFragmentManager)

            waitFor("the overlay's channel") { server.received.contains("GET /api/v2/channel/news") }
            val component = frame.children.filterIsInstance<ITGPlaybackComponent>().single()
            val overlay = component.itgOverlayView
            assertNotNull(overlay)
            // the player view now plays inside the overlay
            assertTrue(overlay!!.findViewById<View>(R.id.aspectRatioLayout).let { it is android.view.ViewGroup && it.childCount == 1 })
            // a reload inits the component again: the activity's lifecycle keeps one observer of it
            val observers = (activity.lifecycle as LifecycleRegistry).observerCount
            // init runs again with a new adapter; the observer count taken before it must not
            // grow.
            component.init(component.parent as View, activity, ITGMedia3PlayerAdapter(PlayerView(activity)), "acc", "news", server.environment)
            assertEquals(observers, (activity.lifecycle as LifecycleRegistry).observerCount)
        } finally {
            platform.stop()
        }
    }

    /**
     * Injects the flexi and waits until word is among the texts on screen.
     */
    private fun shown(overlay: ITGOverlayView, flexi: JsonObject, word: String) {
        overlay.injectFlexi(flexi.toString())
        waitFor("the flexi") { texts(overlay).contains(word) }
    }

    /** A new overlay on a television, the server holding the channel "news" of account "acc". */
    private fun televisionOverlay(): ITGOverlayView {
        val uiModeManager = activity.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        // Television mode changes how links, auto block and focus behave in the tests that use
        // this overlay.
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        server.addChannel("acc", "news")
        return overlay()
    }

    /** What a flexi button with [action] does when pressed. */
    private fun press(overlay: ITGOverlayView, action: ButtonAction) =
        runBlocking { overlay.handleButtonAction("flexi-1", action) }

    @Test
    fun buttonActionsOpenTheLinkAndHandTheMessageToTheHost() {
        server.addChannel("acc", "news")
        val overlay = overlay()
        loaded(overlay)

        // the flexi's rendered button, clicked
        shown(overlay, label("Send", "button", """[{"type":"customMessage","value":"open {channel.slug}"}]"""), "Send")
        // performClick returns true only when the view has a click listener, so the button was
        // wired to its action.
        assertTrue(textView(overlay, "Send")!!.performClick())
        waitFor("the message") { events.contains("message open news") }
        // The {channel.slug} placeholder resolves to news before the link opens.
        press(overlay, ButtonAction.CustomUrl("https://example.com/page?c={channel.slug}"))
        // Off television, the link starts a view activity, which is peeked so the activity is not
        // consumed while waiting.
        waitFor("the link") { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/page?c=news", intent.dataString)
    }

    @Test
    fun aJumpSeeksPastTheAdsThatPlayBeforeThatTime() {
        server.addChannel("acc", "news")
        val overlay = overlay()
        loaded(overlay)
        // the ad of 10 s at 2 s shifts 5 s to 15 s, so the one at 12 s plays before it too; not the one at 60 s
        overlay.adsMetadata = listOf(AdItemMetadata(60, 30), AdItemMetadata(2, 10), AdItemMetadata(12, 5))
        try {
            // Jumps to 5 s of content; adding the ads of 10 s and 5 s gives 5 + 10 + 5 = 20 s.
            press(overlay, ButtonAction.ControlPlayback(5_000))
            waitFor("the seek") { events.any { it.startsWith("seek") } }
            assertEquals("seek 20000", events.single { it.startsWith("seek") })
        } finally {
            overlay.adsMetadata = emptyList()
        }
    }

    @Test
    fun blockAllClosesTheFlexiAndRefusesNewOnesUntilUnblocked() {
        server.addChannel("acc", "news")
        val overlay = overlay()
        loaded(overlay)
        shown(overlay, label("Before"), "Before")

        // includingPauseAds = false leaves pause ads out of the block.
        overlay.blockAll(block = true, includingPauseAds = false)
        try {
            assertTrue(overlay.isBlockedAll)
            waitFor("the close") { !overlay.currentContent().contains(ITGContent.FLEXI) }
            // the injection's checks run to their end here: a refused flexi is dropped
            runBlocking { overlay.injectFlexiInternal(label("Blocked").toString()) }
            // A second of looper time gives a late show a chance to appear before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertFalse(overlay.currentContent().contains(ITGContent.FLEXI))
        } finally {
            // Unblocking in finally lets the last flexi through even if a check above fails.
            overlay.blockAll(block = false, includingPauseAds = false)
        }
        shown(overlay, label("After"), "After")
    }

    @Test
    fun theQuickLogViewShowsOnlyWhereTheChannelAsksForIt() {
        // Only the news channel carries log settings with show set to true.
        server.addChannel("acc", "news", settings = """{"logs":{"show":true}}""")
        server.addChannel("acc", "sport")
        val overlay = overlay()
        loaded(overlay)
        val quickLog = overlay.findViewById<android.widget.TextView>(R.id.quickLogView)
        assertTrue(quickLog.isShown)

        channelLoads.clear()
        val other = overlay()
        loaded(other, "sport")
        // The sport channel has no such settings, so its overlay keeps the view hidden.
        assertFalse(other.findViewById<View>(R.id.quickLogView).isShown)
    }

    @Test
    fun onTelevisionALinkShowsItsQrPopUpThatBackCloses() {
        val overlay = televisionOverlay()
        loaded(overlay)

        // On television the link becomes a QR pop-up and no activity starts.
        press(overlay, ButtonAction.CustomUrl("https://example.com/page"))
        waitFor("the pop-up") { overlay.isDisplayingPopup() }
        assertNull(shadowOf(activity).peekNextStartedActivity())
        val container = overlay.findViewById<android.view.ViewGroup>(R.id.popupContainer)
        val popUp = container.children.single() as ITGPersonalAreaView
        // The QR bitmap arrives asynchronously, so the wait lasts until the image view holds one.
        waitFor("the QR code") { (popUp.binding.qrCodeView.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap != null }
        assertEquals("https://example.com/page", popUp.url)

        // Back is taken by the open pop-up, which then leaves its container.
        assertTrue(overlay.handleBackPressIfNeeded())
        assertFalse(overlay.isDisplayingPopup())
        waitFor("the pop-up to go") { container.childCount == 0 }
    }

    @Test
    fun onTelevisionAutoBlockHoldsFlexisWhileTheFocusIsInThePlayer() {
        val overlay = televisionOverlay()
        val player = View(activity).apply { isFocusable = true; isFocusableInTouchMode = true }
        // The player is attached to the overlay, so focus inside it counts for auto block.
        overlay.attachVideoView(player)
        loaded(overlay)
        overlay.setAutoBlockMode(ITGOverlayView.AutoBlockMode.AUTO)
        assertTrue(player.requestFocus())

        // The injection's checks run to their end, so after a second of looper time the held flexi
        // is still absent.
        runBlocking { overlay.injectFlexiInternal(label("Held").toString()) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(overlay.currentContent().contains(ITGContent.FLEXI))

        // a view the host names as disregarded lets flexis through while it has the focus
        overlay.setAutoBlockDisregard(listOf(player))
        shown(overlay, label("Through"), "Through")
    }

    @Test
    fun onTelevisionATwoButtonFlexiShowsAndTheArrowsMoveTheFocusBetweenItsButtons() {
        val overlay = televisionOverlay()
        loaded(overlay)
        // a button without a valid action is dropped from the flexi
        val button = { text: String -> """{"width":"50%","element":{"type":"button","value":"$text","actions":[{"type":"customMessage","value":"$text"}]}}""" }
        shown(overlay, JsonParser.parseString(
            """{"name":"two","screen":{"closable":true,"waitOnReady":0,"duration":"00:01:00"},
               "items":[{"rect":{"x":"0%","y":"0%","width":"50%","height":"20%"},
                 "rows":[{"height":"100%","columns":[${button("Yes")},${button("No")}]}]}]}"""
        ).asJsonObject, "No")
        val yes = textView(overlay, "Yes")!!
        val no = textView(overlay, "No")!!
        // The first button takes the focus once the flexi shows.
        waitFor("the first button's focus") { yes.isFocused }

        // the arrows are the flexi's; each moves the focus to what the focused view's search gives
        assertTrue(overlay.isKeyEventConsumable(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)))
        // Right from Yes lands on No, and left from No goes back to Yes.
        assertTrue(yes.focusSearch(View.FOCUS_RIGHT)!!.requestFocus())
        assertTrue(no.isFocused)
        assertTrue(no.focusSearch(View.FOCUS_LEFT)!!.requestFocus())
        assertTrue(yes.isFocused)
    }

    /**
     * Collects the text of every TextView under view, depth first in child order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }

    /**
     * Returns the first TextView under view whose text equals text, in the same order, or null.
     */
    private fun textView(view: View, text: String): View? = when (view) {
        is android.widget.TextView -> view.takeIf { it.text.toString() == text }
        is android.view.ViewGroup -> view.children.firstNotNullOfOrNull { textView(it, text) }
        else -> null
    }

    /**
     * A clock entry for the flexi with this id, at time ms of video and staying 30; pauseAd adds
     * typeSchedule pauseAd.
     */
    private fun clock(id: String, time: Long, pauseAd: Boolean = false) = JsonObject().apply {
        addProperty("id", id)
        addProperty("clockId", "clock-$id")
        addProperty("module", "flexi")
        addProperty("time", time)
        addProperty("timeToStay", 30)
        addProperty("isPause", false)
        addProperty("closePostInteraction", false)
        if (pauseAd) addProperty("typeSchedule", "pauseAd")
    }

    @Test
    fun aFlexiWithAVideoRectShrinksThePlayerToItAndItsCloseGivesItBack() {
        server.addChannel("acc", "news")
        val overlay = overlay()
        overlay.attachVideoView(View(activity))
        loaded(overlay)
        val flexi = label("Rect").apply {
            // The videoRect covers the top-left half in each direction.
            getAsJsonObject("screen").add("videoRect", JsonParser.parseString("""{"x":"0%","y":"0%","width":"50%","height":"50%"}"""))
        }
        shown(overlay, flexi, "Rect")
        // the player's frame covers the overlay: the rect takes half of each side
        val frame = overlay.findViewById<View>(R.id.aspectRatioLayout)
        // Scales are compared within 0.01, since the resize can pass through values in between.
        waitFor("the resize") { kotlin.math.abs(frame.scaleX - 0.5f) < 0.01f && kotlin.math.abs(frame.scaleY - 0.5f) < 0.01f }

        overlay.closeFlexi()
        // Closing the flexi brings both scales back to exactly 1.
        waitFor("the player's own size") { frame.scaleX == 1f && frame.scaleY == 1f }
    }

    @Test
    fun aClosedFlexisButtonNoLongerFollowsTheWindowsLayouts() {
        server.addChannel("acc", "news")
        val overlay = overlay()
        loaded(overlay)
        shown(overlay, label("Go", "button", """[{"type":"customMessage","value":"go"}]"""), "Go")
        val button = textView(overlay, "Go") as android.widget.TextView

        overlay.closeFlexi()
        waitFor("the close") { texts(overlay).none { it == "Go" } }
        // the removed object stays attached until its fade-out is drawn to the end: end it here
        overlay.binding.flexi.clearDisappearingChildren()
        assertFalse(button.isAttachedToWindow)
        // while shown, its layout listener fits maxLines to its height on each of the window's layouts
        button.maxLines = 99
        activity.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        // A listener still registered would have refitted maxLines to the height, replacing the
        // 99.
        assertEquals(99, button.maxLines)
    }

    @Test
    fun withTheLogsOnTheAnalyticsCallsStayOutOfTheNetworkLog() {
        server.addChannel("acc", "news")
        val overlay = overlay()
        // enableLogs turns on the HTTP profiler, which writes requests to the log under its tags.
        overlay.load("acc", "news", enableLogs = true)
        try {
            waitFor("the channel") { channelLoads.isNotEmpty() }
            shown(overlay, label("Seen"), "Seen")
            // Showing the flexi produces an analytics PUT on the server.
            waitFor("the analytics") { server.received.contains("PUT /api/v2/analytics") }
            // the network log is written on the profiler's own thread: a later call's entry shows it caught up
            overlay.refreshData()
            // Two entries for the channel: the first load and the refresh.
            waitFor("the refresh in the network log") { networkLog().count { it.startsWith("${server.baseUrl}/api/v2/channel/news") } == 2 }
            assertTrue(networkLog().none { it.contains("/api/v2/analytics") })
        } finally {
            // enableLogs lives on LibraryModule rather than on the overlay, so it is turned off
            // for the tests after this one.
            LibraryModule.enableLogs = false
        }
    }

    /** What the HTTP profiler logged (its entries' tags start with OKPRFL_). */
    private fun networkLog() =
        org.robolectric.shadows.ShadowLog.getLogs().filter { it.tag.startsWith("OKPRFL_") }.map { it.msg }

    @Test
    fun aSequenceRestoredBeforeItsFirstItemShowsThatItem() {
        val sequence = JsonParser.parseString(
            """{"id":"seq","activitiesToShow":"all","items":[{"id":"s1","timeToStay":30,"module":"flexi",
                "conditional":{"conditions":[],"name":""},"delayTime":0,"feedbackTime":0,"isDelay":false,"isPause":false}]}"""
        ).asJsonObject
        server.addChannel("acc", "news", listOf(OverlayServerStandIn.flexi("s1", "one", label("One"))), sequences = listOf(sequence))
        val overlay = overlay()
        loaded(overlay)
        // nothing focusable is on screen yet
        assertFalse(overlay.getAnyFocusableInteraction())

        // the state was saved while its first item was still pending
        val saved = FetchChannelInfoFactory()(Unit)!!.sequence!!.single()
        overlay.sequenceManager.restoreState(ITGSequenceSavedState(
            saved.mode, saved, null, saved.items, 0, saved.items.single(), null, "", null, null,
            null, false, AnimationOptions.getDefault(), 0, null, null, false,
        ))
        waitFor("the pending item") { texts(overlay).contains("One") }
    }

    @Test
    fun theUsersVolumeComesBackAfterTwoVolumeRequests() {
        server.addChannel("acc", "news")
        val frame = FrameLayout(activity)
        activity.setContentView(frame)
        val component = ITGPlaybackComponent(activity).also { frame.addView(it) }
        // The user's own volume is 0.8 before any overlay request.
        val player = androidx.media3.exoplayer.ExoPlayer.Builder(activity).build().apply { volume = 0.8f }
        val adapter = ITGMedia3PlayerAdapter(PlayerView(activity)).apply { onPlayerReady(player) }
        component.init(frame, activity, adapter, "acc", "news", server.environment)

        component.overlayRequestedVolumeLevel(0.3f)
        component.overlayRequestedVolumeLevel(0.1f)
        // Two requests lowered the volume in turn; one release must restore the 0.8 from before
        // the first request, not the 0.3 of the second.
        component.overlayReleasedVolumeLevel()
        assertEquals(0.8f, player.volume, 0f)
        // The ExoPlayer is released by hand, as the test built it itself.
        player.release()
    }
}
