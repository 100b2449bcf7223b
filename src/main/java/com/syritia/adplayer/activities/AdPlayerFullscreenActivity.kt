/*
 * Hosts a full-screen ad placement inside an activity. onCreate reads a tag id from the launching
 * intent, builds a FullscreenPlacementView for it, adds it to the layout container and then looks
 * the tag up in the provider's local tags. If the intent, the tag id or the local tag is missing,
 * an analytics error is sent and the activity finishes through the same path the back button uses.
 * Each onResume re-applies immersive mode, and an intent carrying ACTION_CLOSE delivered to a
 * running instance also finishes it.
 */
package com.syritia.adplayer.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.syritia.adplayer.R
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.performance.PerformanceRecorder
import com.syritia.adplayer.placements.FullscreenPlacementView
import com.syritia.adplayer.tags.TagsProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.tagId

internal class AdPlayerFullscreenActivity : AppCompatActivity() {

    @Suppress("LocalVariableName")
    private val tagsProviderLazy = lock.withLock { di.inject<TagsProvider>() }

    @Suppress("LocalVariableName")
    private val analyticsLazy = lock.withLock { di.inject<Analytics>() }

    @Suppress("LocalVariableName")
    private val performanceRecorderLazy = lock.withLock { di.inject<PerformanceRecorder>() }

    private val tagsProvider: TagsProvider
        get() = tagsProviderLazy.value

    private val analytics: Analytics
        get() = analyticsLazy.value

    private val performanceRecorder: PerformanceRecorder
        get() = performanceRecorderLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_player_fullscreen)
        performanceRecorder.info("fullscreen activity created")

        // Enable edge-to-edge display
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Handle back button with OnBackPressedDispatcher
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        })

        // Three nested fallbacks: each missing piece logs, sends its own error name and finishes.
        // The view is added before the tag lookup, so a missing local tag still finishes after the
        // view is attached.
        intent?.also { intent ->
            intent.getStringExtra(TAG_ID_KEY)?.also { tagId ->
                val container = findViewById<ViewGroup>(R.id.adplayer_fullscreen_container)
                // The placement fills the container and has a transparent background, so whatever
                // is behind it in the container shows through.
                val fullscreenPlacementView = FullscreenPlacementView(container.context)
                fullscreenPlacementView.attachPlayerTag(tagId)
                fullscreenPlacementView.setBackgroundColor(Color.TRANSPARENT)
                val layoutParams = ViewGroup.LayoutParams(
                    MATCH_PARENT,
                    MATCH_PARENT
                )
                container.addView(fullscreenPlacementView, layoutParams)
                // The lookup is keyed by the extra's tagId property, not the raw string. On a hit
                // the label becomes full_screen_ plus the tag's who, so a who of X gives
                // full_screen_X, and didLaunchFullscreenActivity is cleared.
                tagsProvider.localTags.value[tagId.tagId]?.also { tag ->
                    fullscreenPlacementView.setLabel("full_screen_${tag.who}")
                    tag.didLaunchFullscreenActivity = false
                } ?: run {
                    log(TAG, "onCreate: no local tag")
                    analytics.onAnalyticsEvent(AnalyticsEvent.Error("fullScreenWithoutTag"))
                    handleBackPress()
                }
            } ?: run {
                log(TAG, "onCreate: no tag id!")
                analytics.onAnalyticsEvent(AnalyticsEvent.Error("fullScreenWithoutTagId"))
                handleBackPress()
            }
        } ?: run {
            log(TAG, "onCreate: no intent!")
            analytics.onAnalyticsEvent(AnalyticsEvent.Error("fullScreenWithoutIntent"))
            handleBackPress()
        }
    }

    /**
     * Runs on every resume, not only once after onCreate, so the system bars are hidden again each
     * time the activity comes back.
     */
    override fun onResume() {
        super.onResume()
        goToFullScreen()
    }

    /**
     * Only ACTION_CLOSE is acted on. Any other action or a null intent is just logged.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        log(TAG, "onNewIntent() called with: intent = $intent")
        intent?.also {
            when (it.action) {
                ACTION_CLOSE -> {
                    handleBackPress()
                }
            }
        }
    }

    /**
     * Hides the action bar, then applies both the legacy systemUiVisibility flags and the
     * WindowInsetsController.
     */
    private fun goToFullScreen() {
        supportActionBar?.hide()

        // Toggle legacy system UI flags for immersive fullscreen
        var flags = window.decorView.systemUiVisibility
        flags = flags xor View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        flags = flags xor View.SYSTEM_UI_FLAG_FULLSCREEN
        flags = flags xor View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        window.decorView.systemUiVisibility = flags

        // Hide system bars; they reappear transiently on swipe
        val windowInsetsController = ViewCompat.getWindowInsetsController(window.decorView)
        // The controller may be null, and then only the legacy flags apply. With this behavior, a
        // swipe shows the bars briefly without leaving immersive mode.
        windowInsetsController?.apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    /**
     * Shared exit path for back presses, ACTION_CLOSE and failed setup in onCreate; it only
     * finishes the activity.
     */
    private fun handleBackPress() {
        log(TAG, "handleBackPress() called")
        finish()
    }

    companion object {
        /**
         * Extra key carrying the tag id and the action that closes a running instance; both are
         * internal so launching code in the module can use them.
         */
        internal const val TAG_ID_KEY = "adplayer_fullscreen_tag_id"
        internal const val ACTION_CLOSE = "adplayer_fullscreen_close"

        private const val TAG = "AdPlayerFullscreenActiv"
    }
}

/** Sets the placement's [FullscreenPlacementView.label]. */
private fun FullscreenPlacementView.setLabel(label: String) {
    this.label = label
}
