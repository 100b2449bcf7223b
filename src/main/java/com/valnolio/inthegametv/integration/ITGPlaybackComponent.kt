package com.valnolio.inthegametv.integration

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.valnolio.inthegametv.ITGOverlayView
import com.valnolio.inthegametv.data.CloseOption
import com.valnolio.inthegametv.domain.model.AnalyticsEventSnapshot
import com.valnolio.inthegametv.domain.model.UserSnapshot
import com.valnolio.inthegametv.network.ITGEnvironment
import com.valnolio.inthegametv.utils.Logger
import java.lang.ref.WeakReference

/**
 * A FrameLayout that hosts an ITGOverlayView over a player adapter's video view. It relays overlay
 * requests to the player and player events back to the overlay. The empty overlay callbacks are
 * hooks for subclasses to override.
 */
@Suppress("unused")
open class ITGPlaybackComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attrs, defStyle), ITGOverlayView.ITGOverlayListener, ITGBasePlayerAdapter.ITGBasePlayerAdapterDelegate {

    private var lifecycleOwner: LifecycleOwner?= null
    private var playerAdapter: ITGBasePlayerAdapter<*>?= null
    /**
     * Readable by callers but replaced only by init.
     */
    var itgOverlayView: ITGOverlayView? = null
        private set
    private var observer: LifecycleBoundObserver? = null
    /**
     * Volume to restore when the overlay releases its volume request; starts at 1.0f.
     */
    private var latestVolumeLevel: Float = 1.0f
    private var volumeLevelRequested: Boolean = false

    /**
     * Initialize the ITGPlaybackComponent.
     *
     * @param root the [View] on which to render the content
     * @param lifecycleOwner usually the activity or fragment where it is hosted
     * @param playerAdapter the player adapter configured with your video source
     * @param accountId the ID of your account
     * @param channelSlug the channel ID (or assetId) of your content
     * @param savedState passed in from onCreate
     * @param enableLogs if set to true it will output debug logs to the console
     */
    fun init(
        root: View,
        lifecycleOwner: LifecycleOwner,
        playerAdapter: ITGBasePlayerAdapter<*>,
        accountId: String,
        channelSlug: String,
        savedState: Bundle? = null,
        enableLogs: Boolean = false
    ) {
        // Uses ITGEnvironment.v2_3 with no user ID, null virtual channels and empty vars. The
        // root-based full overload defaults virtualChannels to an empty list instead.
        init(
            root,
            lifecycleOwner,
            playerAdapter,
            accountId,
            channelSlug,
            ITGEnvironment.v2_3,
            null,
            null,
            emptyMap<String, Any?>(),
            savedState,
            enableLogs
        )
    }

    /**
     * Initialize the ITGPlaybackComponent.
     *
     * @param activity the hosting activity; its content view is used as root and it acts as the [LifecycleOwner]
     * @param playerAdapter the player adapter configured with your video source
     * @param accountId the ID of your account
     * @param channelSlug the channel ID (or assetId) of your content
     * @param savedState passed in from onCreate
     * @param enableLogs if set to true it will output debug logs to the console
     */
    fun init(
        activity: FragmentActivity,
        playerAdapter: ITGBasePlayerAdapter<*>,
        accountId: String,
        channelSlug: String,
        savedState: Bundle? = null,
        enableLogs: Boolean = false
    ) {
        // Same defaults as the root-based short overload: ITGEnvironment.v2_3, no user ID, null
        // virtual channels, empty vars.
        init(
            activity,
            playerAdapter,
            accountId,
            channelSlug,
            ITGEnvironment.v2_3,
            null,
            null,
            emptyMap<String, Any?>(),
            savedState,
            enableLogs
        )
    }

    /**
     * Initialize the ITGPlaybackComponent.
     *
     * @param activity the hosting activity; its content view is used as root and it acts as the [LifecycleOwner]
     * @param playerAdapter the player adapter configured with your video source
     * @param accountId the ID of your account
     * @param channelSlug the channel ID (or assetId) of your content
     * @param itgEnvironment the [ITGEnvironment] environment under which we are running
     * @param userBroadcasterForeignID the user's unique identifier in your system
     * @param virtualChannels list of virtual channels
     * @param vars optional map of user-defined params
     * @param savedState passed in from onCreate
     * @param enableLogs if set to true it will output debug logs to the console
     */
    fun init(
        activity: FragmentActivity,
        playerAdapter: ITGBasePlayerAdapter<*>,
        accountId: String,
        channelSlug: String,
        itgEnvironment: ITGEnvironment = ITGEnvironment.v2_3,
        userBroadcasterForeignID: String? = null,
        virtualChannels: List<String>? = null,
        vars: Map<String, *> = emptyMap<String, Any?>(),
        savedState: Bundle? = null,
        enableLogs: Boolean = false
    ) {
        // The activity's android.R.id.content view serves as root, and the activity serves as
        // lifecycle owner.
        init(
            activity.findViewById(android.R.id.content),
            activity,
            playerAdapter,
            accountId,
            channelSlug,
            itgEnvironment,
            userBroadcasterForeignID,
            virtualChannels,
            vars,
            savedState,
            enableLogs
        )
    }

    /**
     * Initialize the ITGPlaybackComponent.
     *
     * @param root the [View] on which to render the content
     * @param lifecycleOwner usually the activity or fragment where it is hosted
     * @param playerAdapter the player adapter configured with your video source
     * @param accountId the ID of your account
     * @param channelSlug the channel ID (or assetId) of your content
     * @param itgEnvironment the [ITGEnvironment] environment under which we are running
     * @param userBroadcasterForeignID the user's unique identifier in your system
     * @param virtualChannels list of virtual channels
     * @param vars optional map of user-defined params
     * @param savedState passed in from onCreate
     * @param enableLogs if set to true it will output debug logs to the console
     */
    fun init(
        root: View,
        lifecycleOwner: LifecycleOwner,
        playerAdapter: ITGBasePlayerAdapter<*>,
        accountId: String,
        channelSlug: String,
        itgEnvironment: ITGEnvironment = ITGEnvironment.v2_3,
        userBroadcasterForeignID: String? = null,
        virtualChannels: List<String>? = emptyList(),
        vars: Map<String, *> = emptyMap<String, Any?>(),
        savedState: Bundle? = null,
        enableLogs: Boolean = false
    ) {
        // The owner is stored before the observer is attached, because removeLifecycleObserver
        // reads this field on ON_DESTROY. A repeated init first removes the previous observer.
        removeLifecycleObserver()
        this.lifecycleOwner = lifecycleOwner
        attachLifecycle(lifecycleOwner)
        // Cut the previous adapter's delegate link before replacing it, so playback callbacks from
        // an adapter no longer in use stop reaching this component after a repeated init.
        this.playerAdapter?.delegate = WeakReference(null)
        this.playerAdapter = playerAdapter

        // A repeated init tears down the previous overlay (video view, listener, child view)
        // before building a new one, so only one overlay is ever a child here.
        itgOverlayView?.onDestroy()
        itgOverlayView?.detachVideoView()
        itgOverlayView?.listener = null
        itgOverlayView?.let { removeView(it) }
        // Auto block mode is turned off for every overlay this component creates.
        itgOverlayView = ITGOverlayView(root, itgEnvironment).apply {
            setAutoBlockMode(ITGOverlayView.AutoBlockMode.DISABLED)
        }
        itgOverlayView?.attachVideoView(playerAdapter.videoView)
        itgOverlayView?.let { addView(it) }
        itgOverlayView?.listener = this
        // The delegate is set only after the overlay is attached and listening, so the first
        // playback callbacks find an overlay to forward to.
        this.playerAdapter?.delegate = WeakReference(this)

        itgOverlayView?.load(
            accountId,
            channelSlug,
            userBroadcasterForeignID,
            virtualChannels,
            vars,
            savedState,
            enableLogs = enableLogs
        )
    }

    /**
     * When this component joins a parent, any other ITGPlaybackComponent already in that parent is
     * removed, leaving at most one per parent.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Remove all other ITGPlaybackComponents from the parent.
        val parent = parent as? ViewGroup

        parent?.let {
            // Children are copied into a list first and removed in a second pass, because removing
            // views while walking the live children sequence would shift indices and skip entries.
            val children = it.children.toList()
            val itgViewsToRemove = mutableListOf<View>()

            children.forEach { child ->
                if (child is ITGPlaybackComponent && child != this) {
                    itgViewsToRemove.add(child)
                }
            }
            itgViewsToRemove.forEach { child ->
                it.removeView(child)
            }
        }
    }

    /**
     * Called by the system when the device configuration changes while your component is running.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }


    /**
     * Check to see if the ITG view needs to handle the back press, otherwise the system should handle it
     *
     * @return <tt>true</tt> if the ITG view has consumed the event, <tt>false</tt> otherwise.
     */
    fun handleBackPressIfNeeded(): Boolean {
        // A missing overlay counts as not consumed, because null == true is false.
        return itgOverlayView?.handleBackPressIfNeeded() == true
    }

    /**
     * Save the state of the ITGPlaybackComponent, call in `onSaveInstanceState` override if using this in a custom view/fragment/activity
     *
     * @param outState Bundle in which to save the state of the ITGPlaybackComponent
     */
    fun onSaveInstanceState(outState: Bundle) {
        itgOverlayView?.onSaveInstanceState(outState)
    }

    /** ITGOverlayListener interface methods **/
    override fun overlayRequestedPause() {
        playerAdapter?.pause()
    }

    override fun overlayRequestedPlay() {
        playerAdapter?.play()
    }

    /**
     * Answers a time request with a playing or paused report built from the adapter's current
     * state. The second argument is always true here.
     */
    override fun overlayRequestedVideoTime() {
        playerAdapter?.let {
            if (it.isPlaying()) {
                itgOverlayView?.videoPlaying(it.getCurrentTime(), true)
            } else {
                itgOverlayView?.videoPaused(it.getCurrentTime(), true, it.isPlayWhenReady())
            }
        }
    }

    override fun overlayRequestedSeekTo(timestampMillis: Long) {
        playerAdapter?.seekTo(timestampMillis)
    }

    override fun overlayReceivedDeeplink(customUrl: String) {
        // Override this method if you want to handle deeplinks on your own
    }

    override fun overlayRequestedFocus(focusView: View) {
        // Override this method if you want to adjust your layout when ITG requests focus for a view
    }

    override fun overlayReleasedFocus() {
        // Override this method if you want to adjust your layout when ITG releases focus on a view
    }

    override fun overlayClosedByUser(type: CloseOption, timestamp: Long) {
        // Override this method if you want to adjust your layout when ITG closes the overlay
    }

    override fun overlayRequestedVolumeLevel(volumeLevel: Float) {
        // On the first request since the last release, the player's current level is saved before
        // the overlay's requested level is applied, so overlayReleasedVolumeLevel can put it back.
        // With no adapter the saved level falls back to 1.0f.
        if (!volumeLevelRequested) {
            latestVolumeLevel = playerAdapter?.getVolumeLevel() ?: 1.0f
            volumeLevelRequested = true
        }
        playerAdapter?.setVolume(volumeLevel)
    }

    override fun overlayReleasedVolumeLevel() {
        volumeLevelRequested = false
        playerAdapter?.setVolume(latestVolumeLevel)
    }

    override fun overlayClickedUserArea() {
        // Override this method to handle when ITG user area is clicked
    }

    override fun overlayRequestedResizeMode(fit: Boolean) {
        playerAdapter?.setVideoFitMode(fit)
    }

    override fun overlayRequestedResetResizeMode() {
        playerAdapter?.restoreVideoFitMode()
    }

    override fun overlayDidShowSidebar() {
        // Override this method to handle when the ITG sidebar is shown
    }

    override fun overlayDidHideSidebar() {
        // Override this method to handle when the ITG sidebar is hidden
    }

    override fun overlayDidTapVideo() {
        // Override this method to handle when video is clicked
    }

    override fun overlayProducedAnalyticsEvent(eventSnapshot: AnalyticsEventSnapshot) {
        // Override this method to handle when analytics event generated
    }

    override fun overlayRequestedVideoDuration(): Long {
        // Reports 0 when no adapter is set.
        return playerAdapter?.getDuration() ?: 0L
    }

    override fun overlayRequestedVideoAspectRatio(): Float? {
        // Null when no adapter is set.
        return playerAdapter?.getAspectRatio()
    }

    override fun userState(userSnapshot: UserSnapshot) {
        // Override this method to get updated user data
    }

    /** ITGBasePlayerAdapterDelegate interface methods **/
    override fun onControlsVisibilityChanged(visible: Boolean) {
        // Override this method if you want to adjust your layout when controls are shown or hidden
    }

    override fun videoPlaying(time: Long, initiatedBySDK: Boolean) {
        itgOverlayView?.videoPlaying(time, initiatedBySDK)
    }

    override fun videoPaused(time: Long, initiatedBySDK: Boolean, playWhenReady: Boolean) {
        itgOverlayView?.videoPaused(time, initiatedBySDK, playWhenReady)
    }

    override fun videoSought(time: Long, initiatedBySDK: Boolean) {
        // Only the time is forwarded to the overlay.
        itgOverlayView?.videoSought(time)
    }

    private fun removeLifecycleObserver() {
        // Removal runs only when both an observer and an owner exist.
        if (observer != null && lifecycleOwner != null) {
            lifecycleOwner?.lifecycle?.removeObserver(observer as LifecycleObserver)
        }
    }

    private fun attachLifecycle(lifecycleOwner: LifecycleOwner) {
        // Adding an observer to a destroyed lifecycle is skipped, so the overlay then gets no
        // lifecycle calls. Otherwise the lifecycle library replays the events up to the current
        // state, so a late init still sees ON_CREATE, ON_START and so on.
        if (lifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
            observer = LifecycleBoundObserver()
            lifecycleOwner.lifecycle.addObserver(observer as LifecycleObserver)
        }
    }

    /**
     * Forwards host lifecycle events to the overlay one for one; ON_ANY falls through and is
     * ignored.
     */
    inner class LifecycleBoundObserver : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            Logger.d(this@ITGPlaybackComponent.javaClass.simpleName, "lifecycle onStateChanged $event")
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    itgOverlayView?.onCreate()
                }

                Lifecycle.Event.ON_START -> {
                    itgOverlayView?.onStart()
                }

                Lifecycle.Event.ON_RESUME -> {
                    itgOverlayView?.onResume()
                }

                Lifecycle.Event.ON_PAUSE -> {
                    itgOverlayView?.onPause()
                }

                Lifecycle.Event.ON_STOP -> {
                    itgOverlayView?.onStop()
                }

                // Order matters: the overlay is destroyed first, then the observer is removed so
                // no further events arrive, then the player is released.
                Lifecycle.Event.ON_DESTROY -> {
                    itgOverlayView?.onDestroy()
                    removeLifecycleObserver()
                    playerAdapter?.release()
                }
                else -> {}
            }
        }

    }


}
