/*
 * Plays the part of a React Native app's host under Robolectric and prints what happens rather
 * than asserting. It starts a local media server and gathers native modules and view managers from
 * two packages, plus a module and a view manager made directly. It nests a VelbeVelView in a
 * window-insets view and drives the player through module calls whose promise results are printed.
 * At the end it prints each event the view sent and each request the server got. Time moves only
 * through idle, which advances the main looper in steps while letting real threads run.
 */
package com.velbevel.example

import am.mediastre.standin.PlatformServerStandIn

import android.os.Looper
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.dranelix.DraneLixPackage
import com.facebook.react.bridge.BaseJavaModule
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManager
import com.norvira.internal.WindowInsetsViewManager
import com.norvira.ott.comscore.MediastreamComscoreModule
import com.velbevel.HostReactContext
import com.velbevel.ShadowArguments
import com.velbevel.VelbeVelModule
import com.velbevel.VelbeVelPackage
import com.velbevel.VelbeVelView

import java.time.Duration

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * Does the React Native host's part (an app's MainApplication with its package list) under
 * Robolectric: makes the ReactApplicationContext, asks the packages for their modules and view
 * managers, creates a VelbeVelView from a `config` map naming media on the stand-in server, calls
 * the module's methods on it and prints the events the view sends.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.facebook.react.bridge"], shadows = [ShadowArguments::class])
class ReactHostExample {

    /**
     * Advances the main looper in 50 ms steps, sleeping 5 ms of real time after each so the
     * player's other threads can make progress. ms is rounded down to whole steps, so 1500 gives
     * 30 steps and anything under 50 gives none.
     */
    private fun idle(ms: Long) {
        repeat((ms / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /**
     * Polls in 50 ms looper steps until the condition holds or 30 s of wall-clock time have
     * passed. A timeout ends the wait quietly, and the run goes on regardless.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline && !condition()) idle(50)
    }

    /**
     * A promise that prints its resolved or rejected arguments under the label what, so results
     * appear in the order they arrive.
     */
    private fun promise(what: String) = PromiseImpl({ println("  $what -> ${it.toList()}") }, { println("  $what failed: ${it.toList()}") })

    @Test
    fun run() {
        // Starting also sets the system property that points the player at this server; stop()
        // clears it at the end.
        val server = PlatformServerStandIn.start()
        server.addAudio("video", "tone1", "A tone", 30)
        // setup() takes the activity through create, start and resume, so views can be attached to
        // it.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val context = HostReactContext(activity)

        // The host's package list; the comscore module and the insets view manager have no package.
        val velbeVel = VelbeVelPackage()
        val draneLix = DraneLixPackage()
        // The second package gives its modules by name from its module info provider; mapNotNull
        // drops any name for which it returns no module.
        val modules: List<NativeModule> = velbeVel.createNativeModules(context) +
            draneLix.reactModuleInfoProvider.getReactModuleInfos().keys.mapNotNull { draneLix.getModule(it, context) } +
            MediastreamComscoreModule(context)
        // Each manager's name is how the code below finds it.
        val managers: List<ViewManager<*, *>> = velbeVel.createViewManagers(context) + draneLix.createViewManagers(context) +
            WindowInsetsViewManager()
        println("modules: ${modules.map { it.name }}")
        println("view managers: ${managers.map { it.name }}")
        // first() throws if no module has the given name, here and in the lookups below.
        println("DraneLix constants: ${(modules.first { it.name == "DraneLix" } as BaseJavaModule).constants}")

        val comscore = modules.first { it.name == "MediastreamComscore" } as MediastreamComscoreModule
        // The log under its tag, printed next, shows what these two calls logged.
        comscore.initialize(JavaOnlyMap.of("clientId", "1234567", "c4", "player"))
        comscore.notifyViewEvent("player", JavaOnlyMap.of("ns_category", "video"))
        println("comScore log: ${ShadowLog.getLogsForTag("comScore").map { it.msg }}")

        // The views: an insets frame holding the player view, made from a `config` map.
        val themed = ThemedReactContext(context, activity)
        @Suppress("UNCHECKED_CAST")
        val insetsManager = managers.first { it.name == "RNCWindowInsetsView" } as ViewGroupManager<FrameLayout>
        val frame = insetsManager.createView(2, themed, null, null, null)
        // A volume of 80 is a percentage, read as 0.8 by the config mapping.
        val config = JavaOnlyMap.of("id", "tone1", "audioVideoFormat", "mp4", "volume", 80)
        val view = managers.first { it.name == "VelbeVelView" }
            .createView(3, themed, ReactStylesDiffMap(JavaOnlyMap.of("config", config)), null, null) as VelbeVelView
        // The player view becomes the frame's first child and the frame becomes the activity's
        // content, so the view is in the window.
        insetsManager.addView(frame, view, 0)
        activity.setContentView(frame)
        // Waits for the play event, then lets 1.5 s of playback pass before the module calls.
        idleUntil { "play" in context.names() }
        idle(1500)

        // The module's commands act on the view's player and are issued here in a fixed order,
        // with idles between them.
        val module = modules.first { it.name == VelbeVelModule.NAME } as VelbeVelModule
        println("module calls:")
        module.getDuration(promise("getDuration"))
        module.getVolume(promise("getVolume"))
        // Pause, then seek to 20 s; after 500 ms the printed position and isPlaying show the
        // result of both.
        module.pause()
        module.seekTo(20.0)
        idle(500)
        module.getCurrentPosition(promise("getCurrentPosition"))
        module.isPlaying(promise("isPlaying"))
        // Plays again for 1.5 s before asking isPlaying a second time.
        module.play()
        idle(1500)
        module.isPlaying(promise("isPlaying"))
        // Releases the player through the module; the 200 ms idle lets the release run on the
        // looper before printing.
        module.releasePlayer()
        idle(200)

        println("events of the view (id ${view.id}):")
        // The list is a synchronized list, and iterating it still needs its lock held, because
        // events may be added from other threads in the meantime.
        synchronized(context.events) {
            context.events.forEach { println("  ${it.viewId} ${it.name} ${it.payload?.toHashMap() ?: ""}") }
        }
        // Each request the server got, as method and path, in the order it got them.
        println("requests to the stand-in: ${server.received}")
        server.stop()
    }
}
