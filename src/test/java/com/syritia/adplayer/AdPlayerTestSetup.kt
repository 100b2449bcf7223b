package com.syritia.adplayer

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.galneria.live.databinding.ItemBanner3Binding
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsProvider
import com.syritia.adplayer.analytics.initAnalyticsDataProvider
import com.syritia.adplayer.placements.PlacementsManager
import com.syritia.adplayer.player.web.PlayerWebView
import com.syritia.adplayer.config.initSdkConfigProvider
import com.syritia.adplayer.debug.initDebugBridge
import com.syritia.adplayer.network.initNetworkManager
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayer.storage.initPersistentStorage
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayer.utils.initDeviceInformationResolver
import com.syritia.adplayer.utils.initLocationProvider
import com.syritia.adplayer.utils.initSessionManager
import com.syritia.adplayermp.di.DependencyInjection
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkManager
import com.syritia.adplayermp.network.NetworkProvider
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayer.tags.AdPlayerTag
import com.syritia.adplayer.tags.AdPlayerTagInitCallback
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.standin.AdServerStandIn
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass

/** The two items of the playlist that the stand-in's tags name (cms id "cms1"). */
internal const val PLAYLIST = "[{\"id\":\"c1\",\"name\":\"First\",\"description\":\"one\",\"thumbnail\":\"\"}," +
    "{\"id\":\"c2\",\"name\":\"Second\",\"description\":\"two\",\"thumbnail\":\"\"}]"

/**
 * Sets up the SDK's dependencies in the order AdPlayer.initDependencies does, against the
 * stand-in server.
 */
internal fun initSdkDependencies(server: AdServerStandIn, providers: List<AnalyticsProvider> = emptyList()): Context {
    System.setProperty("com.syritia.adplayer.configUrl", server.configUrl())
    val context = RuntimeEnvironment.getApplication()
    DependencyInjection.init()
    lock.lock {
        di.registerSingleton(ContextProvider::class, null) { context.contextProvider() }
        di.registerSingleton(CoroutineContextProvider::class, null) { coroutineContextProvider() }
    }
    PersistentStorageFactory.init()
    context.initPersistentStorage()
    initDeviceInformationResolver()
    initNetworkManager()
    NetworkProvider.init()
    initLocationProvider()
    initDebugBridge()
    initSdkConfigProvider()
    initAnalyticsDataProvider()
    Analytics.init(providers)
    initSessionManager()
    lock.lock { di.get(NetworkManager::class) }.start()
    return context
}

/**
 * The tests that start the app (App starts the SDK with the publisher and tag of
 * strings_adplayer.xml): the stand-in, started once for the class with the SDK pointed at it, the
 * activities a test starts, closed after it, a wait that runs the main looper, and the tag once
 * ready. Each subclass runs in its own sandbox, so its SDK is one no other test started.
 */
abstract class AdPlayerAppTest {
    companion object {
        internal const val TAG_ID = "galneria-article"
        internal const val PAGE = "javascript:window.avSdkApi."
        internal lateinit var server: AdServerStandIn

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = AdServerStandIn().apply { playlists["cms1"] = PLAYLIST }
            System.setProperty("com.syritia.adplayer.configUrl", server.configUrl())
            System.setProperty("com.syritia.adplayer.tagScriptUrl", server.tagScriptUrl())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.close()
        }
    }

    protected val activities = mutableListOf<ActivityController<out Activity>>()

    /** A new activity, closed after the test. */
    protected fun newActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().also { activities += it }.get()

    /**
     * Closes the test's activities and lets the SDK's answer land: the SDK hands each placement's
     * removal from its own threads back to the main thread, and the main looper's tasks still
     * pending when a test ends are dropped, which would leave a tag waiting on the main thread for
     * good. Its placements gone, the main thread is run until it stays quiet.
     */
    @After
    fun closeActivities() {
        activities.forEach { it.pause().stop().destroy() }
        val placements = lock.lock { di.get(PlacementsManager::class) }
        waitFor("the placements gone") { placements.allPlacements.value.isEmpty() && placements.placementsByTag.value.isEmpty() }
        val looper = shadowOf(Looper.getMainLooper())
        var quiet = 0
        repeat(100) {
            if (quiet == 6) return
            if (looper.isIdle) quiet++ else quiet = 0
            looper.idle()
            Thread.sleep(50)
        }
    }

    protected fun waitFor(what: String, condition: () -> Boolean) {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** A wait that looks at [condition] after each main-thread task. */
    internal fun waitForEachTask(what: String, condition: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(600) {
            while (!looper.isIdle) {
                looper.runOneTask()
                if (condition()) return
            }
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Waits for the page to be sent [url] (the next call replaces it). */
    internal fun waitForPageCall(page: PlayerWebView, url: String) =
        waitForEachTask("the page sent $url") { shadowOf(page).lastLoadedUrl == url }

    internal fun webView(view: View): PlayerWebView? = when (view) {
        is PlayerWebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webView(view.getChildAt(it)) }
        else -> null
    }

    protected fun readyTag(tagId: String = TAG_ID): PlayerTag {
        val results = LinkedBlockingQueue<Any>()
        AdPlayer.getTagWhenReady(tagId, object : AdPlayerTagInitCallback {
            override fun onTagReady(tag: AdPlayerTag) { results.put(tag) }
            override fun onError(error: AdPlayerError, tagId: String?) { results.put(error) }
        })
        val result = results.poll(10, TimeUnit.SECONDS)
        assertTrue("tag not ready: $result", result is PlayerTag)
        return result as PlayerTag
    }

    /** The app's banner (item_banner_3) in a new activity, once its placement shows the tag's player. */
    protected fun showBanner(tag: PlayerTag): ItemBanner3Binding {
        val activity = newActivity()
        val binding = ItemBanner3Binding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)
        waitFor("the player in the banner") {
            tag.attachedToPlacement.value?.placementId == binding.articleAd.placementId
        }
        return binding
    }
}
