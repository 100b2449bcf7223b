/*
 * Keeps an overlay's layout in step with screen orientation and the host's lifecycle, and saves
 * and restores its state in a Bundle. Lifecycle callbacks set the isStopped and isPaused flags.
 * configureOrientation reads those flags and the keyguard, compares the new configuration and
 * rotation with the last ones it recorded, and only then rebuilds the layout through the host
 * delegates while the sequence manager is locked. onStop takes a snapshot and shuts down quick
 * logs, live injection and timers. onStart after a stop restores that snapshot or reloads the
 * channel.
 */
package com.valnolio.inthegametv

import android.app.Activity
import android.app.KeyguardManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Display
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup

import androidx.core.view.children

import com.valnolio.inthegametv.databinding.ViewItgOverlayBinding
import com.valnolio.inthegametv.di.FetchChannelInfoFactory
import com.valnolio.inthegametv.di.SetRuntimeVarsFactory
import com.valnolio.inthegametv.domain.model.ChannelDetails
import com.valnolio.inthegametv.domain.useCase.channel.SetRuntimeVars
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.itg.ITGSavedState
import com.valnolio.inthegametv.utils.ActivityUtils
import com.valnolio.inthegametv.utils.DeviceUtils
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.RTLUtils
import com.valnolio.inthegametv.utils.isPortrait

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The binding, context and resources properties call their delegates on every read instead of
 * caching the result, so the binding read after updateBindingDelegate in refreshUILayoutIfNeeded
 * comes from bindingDelegate again.
 */
internal class ITGConfigurationController(
    private val lifecycleScope: CoroutineScope,
    private val bindingDelegate: () -> ViewItgOverlayBinding,
    private val removeAllViewsDelegate: () -> Unit,
    private val contextDelegate: () -> Context,
    private val resourcesDelegate: () -> Resources,
    private val parentDelegate: () -> ViewGroup,
    private val attachVideoInternalDelegate: () -> Unit,
    private val prepareGesturesDelegate: () -> Unit,
    private val initializeITGFromBundleDelegate: suspend (ChannelDetails, Boolean) -> Unit,
    private val loadChannelDelegate: () -> Unit,
    private val stopChannelLoadDelegate: () -> Unit,
    private val updateBindingDelegate: (ViewItgOverlayBinding) -> Unit,
    private val updateLayoutDirection: (Int) -> Unit,
    private val flexiController: FlexiController,
    internal val sequenceManager: SequenceManager,
    private val clockController: ITGClockController,
    private val quickLogController: QuickLogController,
    private val liveController: ITGLiveInjectionController,
    private val restoreVideoState: () -> Unit,
) {
    /**
     * lastConfiguration and lastRotation are the baseline that configureOrientation compares
     * against; it replaces them only when it gets both a configuration and a display.
     */
    internal var lastConfiguration: Configuration? = null
    internal var lastRotation = Surface.ROTATION_0
    /**
     * Only initializeSDKEnabled sets this to true, and nothing in this class sets it back to
     * false.
     */
    private var isSdkEnabled = false
    /**
     * Holds the Bundle taken in onStop or onDestroyView; while it is non-null, saveState returns
     * it instead of building a new one, and onStart clears it after using it.
     */
    private var currentSavedState: Bundle? = null
    private val km: KeyguardManager? by lazy { context.getSystemService(KeyguardManager::class.java) }
    var isStopped: Boolean = false
    var isPaused: Boolean = false

    internal val binding: ViewItgOverlayBinding
        get() = bindingDelegate()
    private val resources: Resources
        get() = resourcesDelegate()
    internal val context: Context
        get() = contextDelegate()

    fun initConfiguration(configuration: Configuration, display: Display?) {
        lastConfiguration = configuration
        // A null display counts as ROTATION_0.
        lastRotation = display?.rotation ?: Surface.ROTATION_0
    }

    fun initializeSDKEnabled() {
        // The container is shown before the flag is set.
        showContainer()
        isSdkEnabled = true
    }

    fun isSDKEnabled() = isSdkEnabled

    internal fun refreshUILayoutIfNeeded(config: Configuration?) {
        // A null configuration skips the whole rebuild, so configureOrientation(null) never
        // re-inflates the overlay.
        if (config == null) return
        // The current flexi is closed before its views are removed; the new binding is inflated
        // straight into the parent, then video, gestures, layout direction and video state are
        // applied to the new views, and flexi is initialised again last.
        flexiController.closeCurrentFlexi()
        removeAllViewsDelegate()

        updateBindingDelegate(
            ViewItgOverlayBinding.inflate(
                LayoutInflater.from(contextDelegate()),
                parentDelegate(),
                true,
            )
        )

        attachVideoInternalDelegate()
        prepareGesturesDelegate()
        updateLayoutDirection(
            if (RTLUtils.isRTLEnabled())
                View.LAYOUT_DIRECTION_RTL
            else View.LAYOUT_DIRECTION_LTR,
        )

        restoreVideoState()
        flexiController.reInit()
    }

    fun configureOrientation(config: Configuration? = null, display: Display?) {
        // A locked keyguard or a locked device blocks any layout work, just like being stopped or
        // paused.
        val keyguardShowing = km?.isKeyguardLocked == true || km?.isDeviceLocked == true

        Logger.d(
            javaClass.simpleName,
            "configureOrientation isStopped=$isStopped isPaused=$isPaused keyguardShowing=$keyguardShowing displayRotation=${display?.rotation.toString()}"
        )

        // This early return leaves the baseline unchanged, so the next call still compares against
        // the last configuration that was accepted.
        if (isStopped || isPaused || keyguardShowing) return

        lifecycleScope.launch {
            // Three cases skip the redraw: the orientation is the same but the rotation changed
            // (for example ROTATION_90 to ROTATION_270 while staying landscape); the configuration
            // and rotation are identical; or the activity does not allow portrait and the
            // orientation changed. A null configuration never skips.
            val shouldNotRedraw = if (config == null) false else {
                (
                    config.orientation == lastConfiguration?.orientation &&
                        display != null && display.rotation != lastRotation
                    ) || (
                    config == lastConfiguration &&
                        display?.rotation == lastRotation
                    ) || (
                    ActivityUtils.getActivity(context)?.allowsPortrait()?.not() == true &&
                        config.orientation != lastConfiguration?.orientation
                    )
            }

            Logger.d(
                javaClass.simpleName,
                "configureOrientation old=$lastConfiguration new=$config shouldNotRedraw=$shouldNotRedraw",
            )
            // The baseline is updated before the shouldNotRedraw return, so a skipped change still
            // becomes the new reference point.
            config?.let {
                if (display != null) {
                    lastConfiguration = it
                    lastRotation = display.rotation
                }
            }
            if (shouldNotRedraw) return@launch
            // Sequence display stays locked from here until unlockDisplaying at the end, which
            // covers the sequence reset and the rebuild of the views.
            sequenceManager.lockDisplaying()

            sequenceManager.invalidateSequence(DeviceUtils.device(context))

            initializeSDKEnabled()

            refreshUILayoutIfNeeded(config)

            // In portrait the content is set to alpha 0 before showContainer and back to 1
            // afterwards. With a configuration, animations left over on the first video child and
            // on the content container are cleared first.
            val portrait = context.isPortrait()
            if (portrait) {
                binding.contentContainer.alpha = 0f
            }

            showContainer()

            if (config != null) {
                binding.videoContainer.children.firstOrNull()?.clearAnimation()
                binding.contentContainer.clearAnimation()

                if (portrait) {
                    binding.contentContainer.alpha = 1f
                }
            } else {
                if (portrait) {
                    binding.contentContainer.alpha = 1f
                }
            }

            sequenceManager.unlockDisplaying()
        }
    }

    internal fun showContainer() {
        // Flexi is always made visible, while the container and the content are hidden in
        // portrait. INVISIBLE keeps their place in the layout.
        binding.flexi.visibility = View.VISIBLE
        binding.container?.visibility =
            if (isPortrait()) View.INVISIBLE else View.VISIBLE
        binding.contentContainer.visibility =
            if (isPortrait()) View.INVISIBLE else View.VISIBLE
    }

    fun isPortrait(config: Configuration? = null): Boolean {
        // TVs are never treated as portrait. Without a config argument, the orientation comes from
        // the current resources configuration.
        if (DeviceUtils.isTV(context)) return false
        return (config ?: resources.configuration).orientation ==
            Configuration.ORIENTATION_PORTRAIT
    }

    fun onCreate() {
        isStopped = false
        isPaused = false
    }

    fun onStart() {
        Logger.d(javaClass.simpleName, "onStart")
        // Restoring happens only after a real stop, so a plain pause and resume does not reload
        // anything.
        if (isStopped) {
            lifecycleScope.launch {
                val savedInstanceBundle = currentSavedState

                if (savedInstanceBundle != null) {
                    // On API 33 and above the typed getParcelable is used. Older versions use the
                    // deprecated untyped call with a safe cast, so a value of the wrong type
                    // becomes null and the channel is reloaded.
                    val itgSavedState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        savedInstanceBundle.getParcelable(
                            "ITG_STATE_KEY",
                            ITGSavedState::class.java,
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        savedInstanceBundle.getParcelable<Parcelable>("ITG_STATE_KEY") as? ITGSavedState
                    }

                    if (itgSavedState?.isValid() == true) {
                        restoreStateInternal(itgSavedState, raiseCallback = false)
                    } else {
                        loadChannelDelegate()
                    }

                    // Clearing the snapshot makes the next saveState build a fresh one instead of
                    // returning this stale copy.
                    currentSavedState = null
                } else {
                    loadChannelDelegate()
                }
            }

            // This is set right away, before the launched restore has necessarily run.
            isStopped = false
        }
        isPaused = false
    }

    fun onResume() {
        Logger.d(javaClass.simpleName, "onResume")
        isPaused = false
    }

    fun onPause() {
        Logger.d(javaClass.simpleName, "onPause")
        isPaused = true
    }

    fun onStop() {
        Logger.d(javaClass.simpleName, "onStop")
        // The snapshot is taken before channel loading, live injection and timers are torn down,
        // so it records the state while it was still running.
        currentSavedState = saveState()

        stopChannelLoadDelegate()

        // Disable quick logs observation when stopped
        quickLogController.disableQuickLogs()
        liveController.close()

        clockController.removeAllTimers()

        isStopped = true
    }

    fun onDestroyView() {
        // After onStop this returns the snapshot already taken instead of capturing the partly
        // reset state.
        currentSavedState = saveState()

        resetContents()
    }

    fun resetContents() {
        clockController.resetContents()
    }

    fun saveState(): Bundle = currentSavedState ?: saveStateInternal()

    private fun saveStateInternal() = Bundle().also { bundle ->
        bundle.putParcelable("ITG_STATE_KEY", buildCurrentSavedState())
    }

    /**
     * @suppress
     */
    private fun buildCurrentSavedState() = ITGSavedState(
        sequenceSavedState = sequenceManager.saveState(),
        channelDetails = FetchChannelInfoFactory()(Unit),
        savedTime = System.currentTimeMillis(),
    )

    /**
     * Restore the state of ITG
     *
     * @param savedState The saved state to restore
     */
    fun restoreState(savedState: ITGSavedState?, vars: Map<String, Any>) = lifecycleScope.launch {
        // Runtime variables are set before the restore, and the restore raises the callback,
        // unlike the one started from onStart.
        SetRuntimeVarsFactory()(SetRuntimeVars.Param(vars))
        restoreStateInternal(savedState, raiseCallback = true)
    }

    internal suspend fun restoreStateInternal(
        savedState: ITGSavedState?,
        raiseCallback: Boolean,
    ) {
        // A null state changes nothing; missing channel details turn scheduleRelativeToInit off.
        if (savedState == null) return
        clockController.scheduleRelativeToInit =
            savedState.channelDetails?.scheduleRelativeToInit == true

        binding.contentContainer.clearAnimation()
        binding.container?.clearAnimation()

        // Quick log observation follows the restored channel details and is turned off when they
        // are missing.
        if (savedState.channelDetails?.shouldShowQuickLogs() == true) {
            quickLogController.observeQuickLogs()
        } else {
            quickLogController.disableQuickLogs()
        }

        initializeSDKEnabled()

        savedState.channelDetails?.let {
            initializeITGFromBundleDelegate(it, raiseCallback)
        }

        if (isSDKEnabled()) {
            // The saved sequence state is first passed through invalidateState for the current
            // device and only then handed to the sequence manager.
            sequenceManager.restoreState(
                savedState.invalidateState(
                    DeviceUtils.device(context),
                ).sequenceSavedState,
            )
        }
    }

    @Suppress("MagicNumber", "DEPRECATION", "ReturnCount")
    fun Activity.allowsPortrait(): Boolean {
        // The orientation requested at runtime wins; otherwise the manifest's screenOrientation
        // for this component is used; when both are unspecified, portrait is allowed.
        when {
            requestedOrientation != SCREEN_ORIENTATION_UNSPECIFIED ->
                return allowsPortraitFrom(requestedOrientation, resources.configuration)

            else -> packageManager.getActivityInfo(ComponentName(this, javaClass), 0)
                .screenOrientation
                .let { systemController ->
                    if (systemController != SCREEN_ORIENTATION_UNSPECIFIED) {
                        return allowsPortraitFrom(systemController, resources.configuration)
                    }
                }
        }
        return true
    }

    @Suppress("MagicNumber", "DEPRECATION")
    private fun allowsPortraitFrom(orientation: Int, cfg: Configuration): Boolean =
        when (orientation) {
            // Any landscape variant forbids portrait. LOCKED allows it only if the current
            // configuration is portrait, so an activity locked while in landscape returns false.
            // Every other value allows portrait.
            SCREEN_ORIENTATION_LANDSCAPE,
            SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
            SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
            SCREEN_ORIENTATION_USER_LANDSCAPE,
            -> false
            SCREEN_ORIENTATION_LOCKED -> cfg.orientation == Configuration.ORIENTATION_PORTRAIT
            else -> true
        }

    fun onDestroy() {
    }
}
