/*
 * Shows, times and closes interactive overlays ("flexis") over the video. display() starts one
 * coroutine at a time that resolves the flexi's mapping, validates its video, checks its duration
 * and memory, and builds a presentation; displayInternal() then builds the renderer's unit, may
 * wait until it is ready, and only on success records it as the current flexi. The shared state is
 * flexiPresentation and flexiPrepState, moving from STANDBY to PREPARING to READY. An auto-close
 * timer runs in delayedJob. closeFlexi() resets all of it and notifies the host callbacks, and key
 * and back handling act only in READY.
 */
package com.valnolio.inthegametv.flexi

import android.app.ActivityManager
import android.content.Context
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.lifecycle.LifecycleCoroutineScope
import com.valnolio.inthegametv.R
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.RevertFlexiViewActionLocallyFactory
import com.valnolio.inthegametv.di.SubmitFlexiViewActionFactory
import com.valnolio.inthegametv.di.SubmitFlexiViewActionLocallyFactory
import com.valnolio.inthegametv.domain.model.AnalyticsInfo
import com.valnolio.inthegametv.domain.model.AnalyticsModule
import com.valnolio.inthegametv.domain.model.CloseInitiator
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.domain.model.logs.SystemErrorLog
import com.valnolio.inthegametv.domain.useCase.activity.RevertFlexiViewActionLocally
import com.valnolio.inthegametv.domain.useCase.activity.SubmitFlexiViewAction
import com.valnolio.inthegametv.domain.useCase.activity.SubmitFlexiViewActionLocally
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.components.interact.FlexiButtonComponent
import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent
import com.valnolio.inthegametv.flexi.domain.FlexiMappingResolver
import com.valnolio.inthegametv.flexi.domain.FlexiVideoCheckerImpl
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.flexi.domain.model.FlexiMobile
import com.valnolio.inthegametv.flexi.domain.model.FlexiModel
import com.valnolio.inthegametv.flexi.domain.model.FlexiPortrait
import com.valnolio.inthegametv.flexi.domain.model.FlexiPortraitType
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMode
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.utils.ActivityUtils
import com.valnolio.inthegametv.utils.DeviceUtils
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.isPortrait
import com.valnolio.inthegametv.flexi.data.NetworkCallExecutorImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Prepares, displays and closes flexi interactions.
 */
class FlexiController(
    internal val root: () -> View,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val flexiRenderer: () -> FlexiRenderer,
    private val videoComponent: () -> View,
    private val onSoundChange: (Float) -> Unit,
    private val onSoundUndoChange: () -> Unit,
    private val onResize: (FlexiVideoRect, FlexiVideoMode, overlapVideoRect: Boolean?, resizeInTime: Long?) -> Unit,
    internal val onUndoResize: (Long?) -> Unit,
    internal val onRevertOverlapVideoRect: () -> Unit,
    private val vars: suspend () -> Map<String, Any>,
    private val sendAnalyticsEvent: (AnalyticsInfo, String?) -> Unit,
    private val canDisplayInteraction: suspend () -> Boolean = { true },
    private val onFlexiCloseOrNotValid: (flexiId: String, CloseInitiator) -> Unit,
    private val notifyFlexiShown: (flexiId: String, isFocusable: Boolean) -> Unit,
    private val notifyFlexiClosed: (isFocusable: Boolean) -> Unit
) {

    // Latest playback position and length pushed by updateTimer(); collectors read it through
    // timerState.
    data class TimerState(val time: Long, val duration: Long)

    // False while a new flexi is still PREPARING, even if its presentation is already built in
    // tempFlexiPresentation.
    val hasFlexi: Boolean
        get() {
            return flexiPrepState == FlexiPrepState.READY && flexiPresentation != null
        }

    // Read from the renderer on every access, so it follows whatever the renderer currently
    // focuses first.
    val initialFocus: FlexiBaseComponent<*>?
        get() = flexiRenderer().initialFocus

    // A null presentation or model counts as not focusable.
    fun isFlexiFocusable(): Boolean =
        flexiPrepState == FlexiPrepState.READY && flexiPresentation?.flexi?.flexiModel?.isFocusable == true

    // Created on the first display() that reaches video validation.
    private val flexiVideoChecker: FlexiVideoCheckerImpl by lazy {
        FlexiVideoCheckerImpl(NetworkCallExecutorImpl())
    }
    private val flexiMappingResolver: FlexiMappingResolver by lazy { FlexiMappingResolver() }
    // The flexi actually on screen; set only in displayInternal's success branch and cleared only
    // in closeFlexi().
    private var flexiPresentation: FlexiMainComponent.FlexiPresentation? = null
    // A failed preparation goes back to READY rather than STANDBY when another flexi is still
    // shown.
    private var flexiPrepState: FlexiPrepState = FlexiPrepState.STANDBY
    // Each display() cancels the previous job, so only the latest request can reach
    // displayInternal().
    private var displayFlexiJob: Job? = null
    // Holds the presentation while it is being prepared; both outcomes of displayInternal() reset
    // it to null.
    private var tempFlexiPresentation: FlexiMainComponent.FlexiPresentation? = null
    // The auto-close timer started by postDelayed(); clearCloseTimer() cancels it and sets it to
    // null.
    internal var delayedJob: Job? = null
    // Stored when a flexi is shown and reused by close and engage analytics until closeFlexi()
    // clears it.
    private var interactionMetadata: InteractionMetadata? = null
    // Only started when library logging is enabled; each new display cancels the previous
    // observer.
    private var observeStateJob: Job? = null
    // Lets the first automatic focus on the index-0 button be skipped once per flexi; closeFlexi()
    // resets it.
    private var isFirstElementAsButtonFocused = false

    // Starts at zero time and zero duration until the first updateTimer() call.
    private val _timerState = MutableStateFlow(TimerState(time = 0, duration = 0))
    val timerState: StateFlow<TimerState> = _timerState.asStateFlow()

    // Closes without requestedByUser, so no "close" analytics event is sent.
    fun reInit() {
        Logger.d(javaClass.simpleName, "reInit")
        closeCurrentFlexi()
    }

    fun displayGalleryItem(tag: String, classIds: List<String>) {
        flexiRenderer().displayGalleryItem(tag, classIds)
    }

    // If no ActivityManager can be obtained, memory is assumed to be sufficient.
    private suspend fun isEnoughMemoryConsumption(flexi: FlexiModel): Boolean = coroutineScope {
        // Refuses to display while the system reports low memory
        val activityManager = root().context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return@coroutineScope true
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        if (memoryInfo.lowMemory) return@coroutineScope false
        // Reached only when the system does not flag low memory.
        return@coroutineScope enoughMemoryConsumption(flexi, this@FlexiController)
    }

    // Every guard below that rejects the flexi goes through sendCloseIfNoActivity(). That reports
    // a FLEXI_ERROR only when nothing is currently shown.
    fun display(flexi: Flexi, interactionOptions: InteractionOptions, disregardBlockUnblock: Boolean) {
        Logger.d(javaClass.simpleName, "display cancel prev")
        displayFlexiJob?.cancel()
        displayFlexiJob = lifecycleScope.launch {
            // Portrait returns without any close callback, unlike the later rejections.
            if (root().context.isPortrait()) return@launch
            // A request for the flexi already on screen is ignored.
            if (flexiPresentation?.flexi?.id == flexi.id) return@launch
            flexiPresentation?.let {
                // isInterruptible is set to false by receivedKeyEvent() once the user interacts
                // with a non-stateful flexi, which blocks replacement.
                if (it.isInterruptible == false) return@launch
            }
            Logger.d(javaClass.simpleName, "display $flexi")
            // A null result means the model could not be resolved against the current vars.
            val flexiResolved =
                flexiMappingResolver.resolveMapping(flexi.flexiModel, vars())
            if (flexiResolved == null) {
                sendCloseIfNoActivity(flexi.id)
                return@launch
            }

            val flexiValidVideo = flexiVideoChecker.validateVideo(flexiResolved.model)
            if (flexiValidVideo == null) {
                sendCloseIfNoActivity(flexi.id)
                return@launch
            }

            val flexiResolvedWithValidVideo = flexiResolved.copy(model = flexiValidVideo)
            // Some lifetime is needed for the close timer. A null duration with an options time of
            // 0 is rejected, while a null duration with a time of 8 is accepted.
            if (flexiResolvedWithValidVideo.duration == null && interactionOptions.time == 0) {
                sendCloseIfNoActivity(flexi.id)
                return@launch
            }

            if (!isEnoughMemoryConsumption(flexiResolvedWithValidVideo.model)) {
                sendCloseIfNoActivity(flexi.id)
                return@launch
            }

            // On mobile the container is sized to the video component, elsewhere to the root.
            // Screen size falls back to the root's size when no activity is found.
            val rootView = root()
            tempFlexiPresentation = try {
                FlexiMainComponent.FlexiPresentation(
                    flexi = flexi.copy(flexiModel = flexiResolvedWithValidVideo.model),
                    interactionOptions = interactionOptions.toFlexiInteractionOptions(),
                    containerWidth = if (DeviceUtils.isMobile(rootView.context)) videoComponent().width else rootView.width,
                    containerHeight = if (DeviceUtils.isMobile(rootView.context)) videoComponent().height else rootView.height,
                    screenWidth = ActivityUtils.getActivity(rootView.context)?.let { DeviceUtils.getScreenWidth(it) }
                        ?: rootView.width,
                    screenHeight = ActivityUtils.getActivity(rootView.context)?.let { DeviceUtils.getScreenHeight(it) }
                        ?: rootView.height,
                    portraitContainerWidth = if (rootView.context.isPortrait()) {
                        rootView.width.toDouble()
                    } else null,
                    portraitContainerHeight = if (rootView.context.isPortrait()) {
                        rootView.height.toDouble()
                    } else null,
                    isRawData = interactionOptions.isRawData
                )
            } catch (e: Exception) {
                // Any failure while building the presentation is logged and treated like a null
                // presentation.
                Logger.quickLog(SystemErrorLog(SystemErrorLog.ErrorData(e.stackTraceToString())))
                null
            }

            val presentationSafe = tempFlexiPresentation
            if (presentationSafe == null) {
                sendCloseIfNoActivity(flexi.id)
                return@launch
            }

            // Checked after the presentation is built; a flexi whose validated model has more than
            // one video element is rejected.
            if (flexiValidVideo.hasMultipleVideoElements()) {
                sendCloseIfNoActivity(flexi.id)
                return@launch
            }

            // Raw-data interactions skip analytics, the submodule name and the view submission.
            val result = displayInternal(
                flexiPresentation = presentationSafe,
                interactionMetadata = interactionOptions.interactionMetadata,
                sendAnalytics = !interactionOptions.isRawData,
                sendSubmodule = !interactionOptions.isRawData,
                submitFlexiView = !interactionOptions.isRawData,
                disregardBlockCheck = disregardBlockUnblock
            )
            // The timer starts only when the flexi was shown. The resolved duration takes
            // priority, so a duration of 15 gives 15000 ms, and a null duration with a time of 8
            // gives 8000 ms.
            if (result) {
                postDelayed(
                    CloseByTimerAction(presentationSafe, this@FlexiController),
                    1000L * (flexiResolvedWithValidVideo.duration ?: presentationSafe.interactionOptions.time)
                )
            }
        }
    }

    // Returns true, meaning consumed, only for a focused, non-stateful flexi in READY. The back
    // key is never consumed here and is left to handleBackPressIfNeeded().
    fun receivedKeyEvent(event: KeyEvent): Boolean {
        if (flexiPrepState != FlexiPrepState.READY) {
            return false
        }
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return false
        }
        if (flexiRenderer().findFocus() == null) {
            return false
        }
        val isStateful =
            flexiPresentation?.flexi?.flexiModel?.isStateful ?: true
        if (!isStateful) {
            // After this, display() can no longer replace the flexi and its timer is stopped, so
            // it stays until closed in another way.
            flexiPresentation?.isInterruptible = false
            clearCloseTimer()
            return true
        }
        return false
    }

    /**
     * @return - true if the back press closed the current flexi
     */
    fun handleBackPressIfNeeded(closeUnfocusable: Boolean = false): Boolean {
        // closeUnfocusable forces true. Otherwise a non-focusable flexi never counts as focused,
        // and a focusable one counts only while the renderer holds focus.
        val isFlexiFocusedByUser = when {
            closeUnfocusable -> true
            flexiPresentation?.flexi?.flexiModel?.isFocusable == false -> false
            flexiRenderer().findFocus() != null -> true
            else -> false
        }
        // closeable must be explicitly true; a missing launch block makes the flexi not closeable.
        val isReadyAndCloseable = flexiPrepState == FlexiPrepState.READY && flexiPresentation?.let {
            it.flexi.flexiModel.launch?.closeable == true
        } == true

        if (isReadyAndCloseable && (isFlexiFocusedByUser || closeUnfocusable)) {
            // requestedByUser makes closeFlexi() send a "close" analytics event.
            closeFlexi(
                flexiPresentation!!,
                requestedByUser = true
            )
            return true
        }
        return false
    }

    fun updateTimer(time: Long, duration: Long) {
        _timerState.value = TimerState(time, duration)
    }

    // Without requestedByUser no close analytics are sent, and the initiator reported is the
    // TIME_OUT default.
    fun closeCurrentFlexi(requestedByUser: Boolean = false) {
        flexiPresentation?.let {
            closeFlexi(
                it,
                requestedByUser = requestedByUser
            )
        }
    }

    // Stops only a preparation in progress; a flexi already on screen stays.
    fun cancelFlexiPrep() {
        displayFlexiJob?.cancel()
    }

    // Ids that do not match the shown flexi are ignored, including flexis still being prepared.
    fun closeFlexiById(id: String) {
        if (flexiPresentation?.flexi?.id == id) {
            closeCurrentFlexi()
        }
    }

    // Returns true only when the flexi became the current one; on false, all state it touched is
    // rolled back.
    private suspend fun displayInternal(
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        interactionMetadata: InteractionMetadata?,
        sendAnalytics: Boolean,
        sendSubmodule: Boolean,
        submitFlexiView: Boolean,
        disregardBlockCheck: Boolean
    ): Boolean {
        flexiPrepState = FlexiPrepState.PREPARING
        // This local submission is undone in the failure branch by the revert action.
        if (submitFlexiView) {
            val submitFlexiViewActionLocally = SubmitFlexiViewActionLocallyFactory()
            submitFlexiViewActionLocally.invoke(SubmitFlexiViewActionLocally.Param(flexiPresentation.flexi))
        }
        // Portrait layout is adjusted before the unit is built, so the renderer is sized
        // correctly.
        flexiPresentation.flexi.flexiModel.launch?.mobile?.let { setupMobileIfNeeded(it) }
        val flexiRenderer = flexiRenderer()
        // Each presentation gets its own GifPlayer bound to the renderer's context.
        val presentableUnit = flexiRenderer.buildPresentableUnit(flexiPresentation, GifPlayer(flexiRenderer.context), this)
        // Requires a non-null launch block; a wait of 0 or less means display without waiting.
        val waitOnReady = flexiPresentation.flexi.flexiModel.launch!!.getWaitOnReadyNotNull() > 0
        Logger.d(javaClass.simpleName, "displayInternal wait on ready $waitOnReady")
        // A flexi that has a video element but no wait-on-ready time is always rejected below.
        val failOnVideo =
            !waitOnReady && flexiPresentation.flexi.flexiModel.hasVideoElement()
        if (LibraryModule.enableLogs) {
            observeStateJob?.cancel()
            observeStateJob = lifecycleScope.launch {
                logNotReadyWaitables(this@FlexiController, presentableUnit)
            }
        }
        // Both the renderer's lock and the unit must become ready. With a wait of 3, the lock
        // timeout is 3000 ms, and the unit receives the same value, 3.
        val result = if (waitOnReady) {
            IFlexiWaitable.waitTillReady(flexiRenderer.presentingLock.presentableState, flexiPresentation.flexi.flexiModel.launch!!.getWaitOnReadyNotNull() * 1000L) &&
                    presentableUnit.awaitFlexi(flexiPresentation.flexi.flexiModel.launch!!.getWaitOnReadyNotNull())
        } else {
            true
        }

        // order is critical
        if (!failOnVideo && result && ((disregardBlockCheck || canDisplayInteraction()) && !root().context.isPortrait())) {
            Logger.d(javaClass.simpleName, "displayInternal play animation")
            // State is committed before notifyFlexiShown() and proceed(), so callbacks already see
            // hasFlexi as true.
            this.flexiPresentation = flexiPresentation
            this.tempFlexiPresentation = null
            this.interactionMetadata = interactionMetadata
            this.flexiPrepState = FlexiPrepState.READY
            notifyFlexiShown(flexiPresentation.flexi.id, flexiPresentation.flexi.flexiModel.isFocusable)
            // The video is resized only for flexis whose launch block defines a videoRect.
            flexiRenderer().proceed(presentableUnit) {
                if (flexiPresentation.flexi.flexiModel.launch?.videoRect != null) {
                    doResize(flexiPresentation)
                }
            }
            onSoundChange(flexiPresentation.flexi.flexiModel.launch!!.getSoundAsFloat())
            sendAnalytics(flexiPresentation, interactionMetadata, sendAnalytics, sendSubmodule)
            if (submitFlexiView) {
                // The remote submission runs in its own coroutine and is not awaited.
                lifecycleScope.launch {
                    SubmitFlexiViewActionFactory().invoke(SubmitFlexiViewAction.Param(flexiPresentation.flexi))
                }
            }
            return true
        } else {
            this.tempFlexiPresentation = null
            // Restores the prior state; a flexi that is still shown keeps READY.
            this.flexiPrepState = if (this.flexiPresentation != null) FlexiPrepState.READY else FlexiPrepState.STANDBY
            presentableUnit.clear()
            val revertFlexiViewActionLocally = RevertFlexiViewActionLocallyFactory()
            revertFlexiViewActionLocally.invoke(RevertFlexiViewActionLocally.Param(flexiPresentation.flexi))
            return false
        }
    }

    // Acts only in portrait; portrait types other than CLASSIC and VERTICAL leave the layout
    // unchanged.
    private fun setupMobileIfNeeded(mobile: FlexiMobile) {
        mobile.portrait?.let { portrait ->
            val flexiView = flexiRenderer()
            if (flexiView.context.isPortrait()) {
                if (portrait.type == FlexiPortraitType.CLASSIC) {
                    setupClassicPortraitMode(flexiView)
                } else if (portrait.type == FlexiPortraitType.VERTICAL) {
                    setupVerticalPortraitMode(flexiView, portrait)
                }
            }
        }
    }

    private fun setupVerticalPortraitMode(flexiRenderer: FlexiRenderer, portrait: FlexiPortrait) {
        // This cast assumes the renderer sits inside a ConstraintLayout. It throws otherwise.
        val currentLayoutParams = flexiRenderer.layoutParams as ConstraintLayout.LayoutParams
        // Any missing rect value becomes 0, and the renderer is anchored to the parent's top-left
        // with these margins.
        currentLayoutParams.width = portrait.vertical?.rect?.widthPixels?.toInt() ?: 0
        currentLayoutParams.height = portrait.vertical?.rect?.heightPixels?.toInt() ?: 0
        currentLayoutParams.marginStart = portrait.vertical?.rect?.xMarginPixels?.toInt() ?: 0
        currentLayoutParams.topMargin = portrait.vertical?.rect?.yMarginPixels?.toInt() ?: 0
        currentLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
        currentLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        currentLayoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET
        currentLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        flexiRenderer.layoutParams = currentLayoutParams
    }

    private fun setupClassicPortraitMode(flexiRenderer: FlexiRenderer) {
        val currentLayoutParams = flexiRenderer.layoutParams as ConstraintLayout.LayoutParams
        // With zero sizes and all four sides constrained to videoContainer, ConstraintLayout
        // stretches the renderer over the video container.
        currentLayoutParams.width = 0
        currentLayoutParams.height = 0
        currentLayoutParams.marginStart = 0
        currentLayoutParams.leftMargin = 0
        currentLayoutParams.rightMargin = 0
        currentLayoutParams.topMargin = 0
        currentLayoutParams.bottomToBottom = R.id.videoContainer
        currentLayoutParams.leftToLeft = R.id.videoContainer
        currentLayoutParams.rightToRight = R.id.videoContainer
        currentLayoutParams.topToTop = R.id.videoContainer
        flexiRenderer.layoutParams = currentLayoutParams
    }

    // Does nothing when trackAnalytics is false. The submodule is the flexi name, or "app" when
    // sendSubmodule is false, and the event type defaults to "view".
    private fun sendAnalytics(
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        interactionMetadata: InteractionMetadata?,
        trackAnalytics: Boolean,
        sendSubmodule: Boolean,
        target: String? = null,
        eventType: String? = "view"
    ) {
        if (trackAnalytics) {
            lifecycleScope.launch {
                sendAnalyticsEvent(
                    AnalyticsInfo(
                        module = AnalyticsModule.FLEXI,
                        moduleId = flexiPresentation.flexi.id,
                        submodule = if (sendSubmodule) flexiPresentation.flexi.name else "app",
                        interactionMetadata = interactionMetadata,
                        target = target,
                        flexiSubType = flexiPresentation.flexi.subType
                    ), eventType
                )
            }
        }
    }

    // Requires launch, videoRect and animations to be non-null; a missing animation-in time
    // defaults to 300 ms.
    internal fun doResize(flexiPresentation: FlexiMainComponent.FlexiPresentation) {
        Logger.d(javaClass.simpleName, "doResize flexiPresentation=$flexiPresentation")
        onResize(
            flexiPresentation.flexi.flexiModel.launch!!.videoRect!!,
            flexiPresentation.flexi.flexiModel.launch!!.flexiVideoMode,
            flexiPresentation.flexi.flexiModel.launch!!.overlapVideoRect,
            flexiPresentation.flexi.flexiModel.launch!!.animations!!.animationInTime ?: 300L
        )
    }

    internal fun closeFlexi(
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        cancelJob: Boolean = true,
        requestedByUser: Boolean = false,
        closeInitiator: CloseInitiator = CloseInitiator.TIME_OUT
    ) {
        // Close analytics go out only for a user request while a flexi is READY.
        if (flexiPrepState == FlexiPrepState.READY && requestedByUser) {
            sendAnalytics(flexiPresentation, interactionMetadata, !flexiPresentation.isRawData, !flexiPresentation.isRawData, eventType = "close")
        }

        Logger.d(javaClass.simpleName, "closeFlexi flexiPresentation=$flexiPresentation")
        // With the default cancelJob, closing also abandons any display() still preparing.
        if (cancelJob) {
            displayFlexiJob?.cancel()
        }
        clearCloseTimer()
        // commitClosing() runs first, then proceed(null) clears the renderer.
        flexiRenderer().commitClosing()
        flexiRenderer().proceed(null)
        flexiPrepState = FlexiPrepState.STANDBY
        root().setBackgroundColor(Color.TRANSPARENT)
        // Undoes the sound level that displayInternal() applied via onSoundChange().
        onSoundUndoChange()
        onFlexiCloseOrNotValid(flexiPresentation.flexi.id, closeInitiator)
        notifyFlexiClosed(flexiPresentation.flexi.flexiModel.isFocusable)
        // Cleared after the callbacks, so they run while the closed flexi is still recorded.
        this.flexiPresentation = null
        this.interactionMetadata = null
        this.isFirstElementAsButtonFocused = false
    }

    internal fun clearCloseTimer() {
        Logger.d(javaClass.simpleName, "clearCloseTimer")
        // Only the presentation still being prepared has its closeByTimer flag turned off.
        this.tempFlexiPresentation?.closeByTimer = false
        delayedJob?.cancel()
        delayedJob = null
    }

    private fun sendCloseIfNoActivity(id: String) {
        Logger.d(javaClass.simpleName, "sendCloseIfNoActivity id=$id")
        // While a flexi is on screen, a rejected request is dropped silently so the host does not
        // treat the shown flexi as ended.
        if (flexiPresentation == null) {
            onFlexiCloseOrNotValid(id, CloseInitiator.FLEXI_ERROR)
        }
    }

    private fun postDelayed(block: () -> Unit, time: Long) {
        // Only one timer exists; a new one replaces any pending timer, and the block runs from a
        // coroutine on the IO dispatcher.
        delayedJob?.cancel()
        delayedJob = lifecycleScope.launch(Dispatchers.IO) {
            postDelayedTimer(time, this@FlexiController, block)
        }
    }

    // STANDBY means nothing shown or preparing, PREPARING covers displayInternal, and READY means
    // a flexi is shown.
    enum class FlexiPrepState {
        STANDBY,
        PREPARING,
        READY
    }

    internal fun sendEngageAnalytics(buttonComponent: FlexiButtonComponent, onClick: Boolean) {
        // Only non-raw presentations send engage events; nothing is sent while no flexi is shown.
        if (flexiPresentation?.isRawData == false) {
            val focusable = flexiRenderer().focusableList
            // Focus changes, where onClick is false, are not reported when only one element can
            // take focus.
            if (!onClick && focusable.size == 1) {
                return
            }
            // The first focus landing on the index-0 button, when it is first in the focus list,
            // is swallowed once; later focus changes and all clicks are reported.
            if (!onClick && buttonComponent.model?.index == 0 && !isFirstElementAsButtonFocused && focusable.firstOrNull() == buttonComponent) {
                isFirstElementAsButtonFocused = true
            } else {
                flexiPresentation?.let { flexiPresentation ->
                    lifecycleScope.launch {
                        // The target is the 1-based button index: index 2 gives "3", and a missing
                        // index gives "1".
                        sendAnalyticsEvent(
                            AnalyticsInfo(
                                AnalyticsModule.FLEXI,
                                flexiPresentation.flexi.id,
                                if (!flexiPresentation.isRawData) flexiPresentation.flexi.name else "app",
                                interactionMetadata,
                                ((buttonComponent.model?.index ?: 0) + 1).toString(),
                                flexiPresentation.flexi.subType
                            ), "engage"
                        )
                    }
                }
            }
        }
    }

    // Only direct children of the renderer that are object components are walked, and only their
    // refreshable cells are refreshed.
    fun onBindingUpdated() {
        lifecycleScope.launch {
            flexiRenderer().children.forEach {
                if (it is FlexiObjectComponent) {
                    it.rows.forEach {
                        it.columns.forEach {
                            if (it.childComponent?.isRefreshable == true) {
                                it.childComponent?.refresh()
                            }
                        }
                    }
                }
            }
        }
    }
}
