/*
 * Manages an ad player placement: its height, how much of it is on screen, and its lifecycle
 * hooks, which mirror the Android View callbacks (attach, detach, size change, layout, save and
 * restore). A placement starts Uninitialized, drops to INITIAL_HEIGHT on its first layout, and
 * expands to the attached tag's height for the current width. That happens when the tag becomes
 * available or, with appearOnPlay, when the player starts playing; heights are published through
 * placementHeight on the main scope, optionally animated. Exposure reports feed the rank flow, and
 * crossing the configured play/pause threshold counts displays, accumulates display time, sends
 * analytics and notifies child placements. The manager learns of an attach only once a tag id is
 * set, and onTagAvailable needs a positive width, otherwise onLayout replays it.
 */
package com.syritia.adplayer.placements

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Parcelable
import android.os.SystemClock
import android.util.Log
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ListView
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.syritia.adplayer.AdPlayer
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.performance.PerformanceRecorder
import com.syritia.adplayer.placements.AdPlayerPlacementView.Companion.DEFAULT_PLACEMENT_PRIORITY
import com.syritia.adplayer.placements.AdPlayerPlacementView.Companion.MAX_PLACEMENT_PRIORITY
import com.syritia.adplayer.placements.AdPlayerPlacementView.Companion.MIN_PLACEMENT_PRIORITY
import com.syritia.adplayer.player.PlayerState
import com.syritia.adplayer.player.PlayerWrapper
import com.syritia.adplayer.tags.PlayerGuiState
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayer.tags.PlayerType
import com.syritia.adplayer.tags.TagsProvider
import com.syritia.adplayer.utils.Percent
import com.syritia.adplayer.utils.UserFacingProperty
import com.syritia.adplayer.utils.maxLength
import com.syritia.adplayermp.PlacementId
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.getPlacementId
import com.syritia.adplayermp.getTagId
import com.syritia.adplayermp.platform.Severity
import com.syritia.adplayermp.platform.developerMessage
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.player.Height
import com.syritia.adplayermp.player.asWidth
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayermp.utils.DeviceInformationResolver
import com.syritia.debugbridge.performance.PlacementEvent
import java.io.InvalidClassException
import java.util.UUID
import java.util.concurrent.locks.Lock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Implements PlayerPlacement; TAG labels every log line and developer message this instance emits.
 */
internal open class AdPlayerPlacementViewLogic(
    override val parentPlacementId: PlacementId?,
    final override val type: PlacementType,
    val TAG: String
) : PlayerPlacement {
    /**
     * Emits an INFO developer message only when extendedLogging is on; the plain log calls
     * elsewhere are unconditional.
     */
    internal fun extLog(message: String) {
        if (extendedLogging) {
            developerMessage(TAG, message, Severity.INFO)
        }
    }

    /**
     * Placement id of the instance that existed before a configuration change, read back in
     * onRestoreInstanceState.
     */
    private var idBeforeConfigurationChange: PlacementId? = null
    var label: String? = null
    internal var extendedLogging: Boolean = false
    /**
     * Fresh random id per instance, so a recreated view gets a new id and the old one survives
     * only through the saved state.
     */
    final override val placementId: PlacementId = getPlacementId(UUID.randomUUID().toString())
    private val placementsManager: PlacementsManager by injectLocked<PlacementsManager>()
    private val coroutineContextProvider: CoroutineContextProvider by injectLocked<CoroutineContextProvider>()
    /**
     * Reading coroutineContextProvider here resolves it during construction, so its delegate must
     * stay declared above this line.
     */
    private val coroutineScope = CoroutineScope(coroutineContextProvider.default)
    private val uiScope = CoroutineScope(coroutineContextProvider.main)
    private val analytics: Analytics by injectLocked<Analytics>()
    private val sdkConfigProvider: SdkConfigProvider by injectLocked<SdkConfigProvider>()
    private val deviceInformationResolver: DeviceInformationResolver by injectLocked<DeviceInformationResolver>()
    private val performanceRecorder: PerformanceRecorder by injectLocked<PerformanceRecorder>()
    private val tagsProvider: TagsProvider by injectLocked<TagsProvider>()
    private val placementsProvider: PlacementsProvider by injectLocked<PlacementsProvider>()

    /**
     * Gates reportExposure (ignored while Detached) and records whether the manager has already
     * been told about the attach.
     */
    private var attachmentState: PlacementState = PlacementState.Detached()

    private val _exposure = MutableStateFlow(Exposure(Percent.ZERO))
    final override val exposure: StateFlow<Exposure> = _exposure

    private val _floatingScope: MutableStateFlow<ViewGroup?> = MutableStateFlow(null)
    override val floatingScope: StateFlow<ViewGroup?> = _floatingScope

    private var expansionState: ExpansionState = ExpansionState.Uninitialized()

    /**
     * Display-time bookkeeping: the total grows only in onBecameOutOfView, and the two timestamps
     * come from SystemClock.elapsedRealtime().
     */
    private var totalDisplayedTimeMilli: Long = 0L
    private var displayedRealTimeMilli: Long = 0L
    private var hiddenRealTimeMilli: Long = 0L
    private var displayCount = 0
    private var playerStateObservation: Job? = null

    /**
     * Last size from onSizeChanged; height is the view's current height and serves as the start
     * value of every animation.
     */
    internal var width = 0
    internal var height = 0
    private var isDisplayed = false
    private var lastPrintedExposure = 0
    override var floatingScopeIdBeforeConfigChange: Int? = null
    override var parentHiddenOffset: HiddenOffset? = null
    final override var playerTag: PlayerTag? = null
        private set

    /**
     * The initial 0..INITIAL_HEIGHT range is only a placeholder, because setIntValues replaces it
     * before every start.
     */
    private val animator = ValueAnimator.ofInt(0, INITIAL_HEIGHT)

    final override var tagId: TagId? = null
        private set

    // captured once at construction time
    val playerTagId: String? = tagId?.value

    /**
     * Backing flow for priority; rank combines it with exposure, so every accepted priority change
     * produces a new rank.
     */
    val priorityInternal = MutableStateFlow(DEFAULT_PLACEMENT_PRIORITY)
    private val _placementHeight = MutableStateFlow(0)
    val placementHeight: StateFlow<Int> = _placementHeight

    /**
     * Read once at construction from the current config; later config changes do not update it.
     */
    override var allowFloatingAbove: Boolean = sdkConfigProvider.config.value.allowFloatingAboveDefault

    /**
     * For Inread placements, out-of-range values are clamped and a warning is logged, e.g. a value
     * below MIN_PLACEMENT_PRIORITY is stored as MIN_PLACEMENT_PRIORITY. Every other type logs an
     * error and keeps the old priority.
     */
    var priority: Int = priorityInternal.value
        get() = priorityInternal.value
        set(value) {
            log(TAG, "setting priority $value for $who of type $type")
            if (type is PlacementType.Inread) {
                // priority is limited to the range 10..9999
                val clipped = if (value < MIN_PLACEMENT_PRIORITY) MIN_PLACEMENT_PRIORITY
                    else if (value > MAX_PLACEMENT_PRIORITY) MAX_PLACEMENT_PRIORITY else value
                if (clipped != value) {
                    developerMessage(TAG, "priority $value for $who was clipped to $clipped", Severity.WARNING)
                }
                field = clipped
                priorityInternal.value = clipped
                analytics.onAnalyticsEvent(
                    AnalyticsEvent.ApiCall(
                        api = "setPlacementPriority",
                        params = mapOf(
                            "placementId" to placementId.value,
                            "priority" to clipped,
                            "tagId" to (tagId ?: "null")
                        )
                    )
                )
            } else {
                developerMessage(
                    TAG,
                    "setting priority for placements of type $type is not supported",
                    Severity.ERROR
                )
            }
        }

    /**
     * Recomputed only when exposure or priority emits; visibility, config, playerTag and label are
     * sampled at that moment and do not trigger updates themselves. Eager sharing in
     * coroutineScope keeps value current from construction on.
     */
    override val rank: StateFlow<PlacementRank> = combine(_exposure, priorityInternal) { e, p ->
        PlacementRank(
            exposure = e,
            priority = p,
            isVisible = placementsManager.isVisible(this),
            placementType = type,
            sdkConfig = sdkConfigProvider.config.value,
            playerTag = playerTag,
            label = label
        )
    }.stateIn(
        scope = coroutineScope,
        started = SharingStarted.Eagerly,
        initialValue = PlacementRank(
            exposure = exposure.value,
            priority = priority,
            isVisible = placementsManager.isVisible(exposure.value),
            placementType = type,
            sdkConfig = sdkConfigProvider.config.value,
            playerTag = playerTag,
            label = label
        )
    )


    /**
     * Default false; onTagAvailable may change the default internally unless the user has already
     * set a value.
     */
    private val animateAppearanceInternal = UserFacingProperty(false)
    var animateAppearance: Boolean
        get() {
            return animateAppearanceInternal.value
        }
        set(value) {
            // Only Inread placements accept a user value; for other types the call just logs an
            // error.
            if (type is PlacementType.Inread) {
                animateAppearanceInternal.setByUser(value)
            } else {
                developerMessage(
                    TAG,
                    "setting animateAppearance for placements of type $type is not supported",
                    Severity.ERROR
                )
            }
        }

    private val appearOnPlayInternal = UserFacingProperty(false)

    /**
     * The setter keeps the animator's duration in sync; initAnimator applies the initial value.
     */
    var appearanceAnimationDuration: Long = sdkConfigProvider.config.value.placementsExpandAnimationTimeMilli
        set(value) {
            field = value
            animator.duration = value
        }


    override val placementVisible: Boolean
        get() = placementsManager.isVisible(this)

    override var appearOnPlay: Boolean
        get() {
            return appearOnPlayInternal.value
        }
        set(value) {
            if (type is PlacementType.Inread) {
                appearOnPlayInternal.setByUser(value)
            } else {
                developerMessage(
                    TAG,
                    "setting appearOnPlay for placements of type $type is not supported",
                    Severity.ERROR
                )
            }
        }

    /**
     * True until the placement is expanded, and again after either collapse function resets the
     * state to InitialHeight.
     */
    override val isInInitialState: Boolean
        get() {
            return expansionState is ExpansionState.Uninitialized || expansionState is ExpansionState.InitialHeight
        }

    /**
     * Relies on type being a final val, so the smart cast to Floating is allowed.
     */
    private val isFloatingSplit: Boolean =
        type is PlacementType.Floating && type.floatingType == FloatingType.SPLIT
    private var deferTagAvailableCall = false
    internal var shouldExpandAfterConfigurationChange = false


    /**
     * A split floating placement disables timeline, drag seeking, audio switching and playlist
     * selection; every other placement allows all four.
     */
    override var allowedGuiState: PlayerGuiState = PlayerGuiState(
        timeline = !isFloatingSplit,
        seekByDrag = !isFloatingSplit,
        audioSwitcher = !isFloatingSplit,
        playlistSelector = !isFloatingSplit
    )

    override val animateTransition: Boolean
        get() = false


    /**
     * Validation runs first: a null id or a tag that is not initialized logs an error and returns
     * without changing tagId. Only after both checks pass is the id stored and the attach
     * reported.
     */
    fun attachPlayerTag(playerTagId: String?) {
        if (playerTagId == null) {
            developerMessage(
                TAG,
                "Trying to attach null tag to ${this::class.simpleName}!",
                Severity.ERROR
            )
            return
        }

        performanceRecorder
            .tracePlacement(placementId)
            .event(PlacementEvent.TagAttached(playerTagId))

        val tagId = getTagId(playerTagId)
        if (!AdPlayer.isTagInitiated(tagId)) {
            developerMessage(
                TAG, "Unable to attach player tag $playerTagId to ${this::class.simpleName} " +
                    "because the tag is not initialized! Please call ${AdPlayer::class.simpleName}.initializePublisher() for this tag " +
                    "before the Activity/Fragment is being created (preferably in Application.onCreate()).",
                Severity.ERROR
            )
            analytics.onAnalyticsEvent(
                AnalyticsEvent.Misuse(
                    method = "attachTagToPlacement",
                    message = "tag not initialized",
                    params = mapOf(
                        "placementId" to placementId.value,
                        "tagId" to playerTagId
                    )
                )
            )
            return
        }

        log(TAG, "attachPlayerTag() called with: playerTagId = $playerTagId")

        val previousTagId = this.tagId
        // Replacing an existing tag is allowed, but a warning is logged.
        if (previousTagId != null) {
            developerMessage(
                TAG, "The tag attached to ${this::class.simpleName} ${placementId}" +
                    " was changed from $previousTagId to $playerTagId",
                Severity.WARNING
            )
        }

        this.tagId = tagId

        log(TAG, "onCameIntoView: attachPlayerTag() called with: playerTagId = $playerTagId")
        extLog("player attached")

        // If the view is already attached, onAttachedToWindow could not report while tagId was
        // null, so the report happens here instead.
        val attachmentState = attachmentState
        if (attachmentState is PlacementState.Attached) {
            if (!attachmentState.didReportToManager) {
                log(TAG, "onAttachedToWindow: reporting attach")
                placementsManager.onAttached(this)
            }
        }

        analytics.onAnalyticsEvent(
            AnalyticsEvent.ApiCall(
                api = "attachTagToPlacement",
                params = mapOf(
                    "placementId" to placementId.value,
                    "tagId" to playerTagId
                )
            )
        )
    }

    /**
     * Only scrolling containers are accepted, and the scope can be set once; a second call logs an
     * error and keeps the first scope.
     */
    @Throws(InvalidClassException::class)
    fun setFloatingScope(viewGroup: ViewGroup) {
        extLog("setFloatingScope($viewGroup)")

        when (viewGroup) {
            is ScrollView, is NestedScrollView, is RecyclerView, is ListView -> {}
            else -> throw InvalidClassException(
                AdPlayerPlacementView::class.simpleName +
                    ".setFloatingScope: ${viewGroup::class.simpleName} is not allowed as a floating scope."
            )
        }

        val currentScope = _floatingScope.value
        if (currentScope != null) {
            // don't do anything, just report the misuse
            developerMessage(
                TAG,
                "The floating scope of ${this::class.simpleName} ${placementId}" +
                    " was already set to $currentScope and cannot be changed!",
                Severity.ERROR
            )
            return
        }
        performanceRecorder.info(
            "floating scope set for placement $placementId"
        )

        _floatingScope.value = viewGroup
    }

    private val childPlacements = mutableSetOf<PlacementId>()


    /**
     * Runs after every property declared above it, so the animator and injected dependencies are
     * ready. tagId is still null here, so PlacementCreated is sent without a tag.
     */
    init {
        performanceRecorder.tracePlacement(placementId).start()
        initAnimator()
        log(TAG, "placement created: $label")
        analytics.onAnalyticsEvent(
            AnalyticsEvent.PlacementCreated(
                placementId = placementId,
                tagId = tagId,
                placementType = type,
            )
        )

    }

    /**
     * Wraps the superclass state in a Bundle together with this placement's id and, when present,
     * the floating scope id.
     */
    fun onSaveInstanceState(superParcelable: Parcelable?): Parcelable {
        log(TAG, "onSaveInstanceState() called")
        val bundle = Bundle()
        bundle.putParcelable(SUPER_STATE_KEY, superParcelable)
        bundle.putString(PREV_ID_KEY, placementId.value)
        // Only an expanded Inread placement asks to be expanded again after recreation.
        if (expansionState is ExpansionState.Expanded && type is PlacementType.Inread) {
            log(TAG, "onSaveInstanceState: should expand after configuration change")
            bundle.putBoolean(SHOULD_EXPAND_AFTER_CONFIGURATION, true)
        } else {
            log(
                TAG,
                "onSaveInstanceState: should not expand after configuration change " +
                    "(expansionState = $expansionState, type = $type)"
            )
        }
        floatingScope.value?.also {
            bundle.putInt(PREV_FLOATING_SCOPE_ID_KEY, it.scopeId)
        }
        return bundle
    }

    /**
     * Expects the Bundle built by onSaveInstanceState and returns the wrapped superclass state for
     * the caller to pass on.
     */
    fun onRestoreInstanceState(state: Bundle): Parcelable? {
        val retrievedId = state.getString(PREV_ID_KEY, null)
        idBeforeConfigurationChange = retrievedId?.let { getPlacementId(it) }
        if (state.containsKey(PREV_FLOATING_SCOPE_ID_KEY)) {
            floatingScopeIdBeforeConfigChange =
                state.getInt(PREV_FLOATING_SCOPE_ID_KEY)
        }
        if (state.containsKey(SHOULD_EXPAND_AFTER_CONFIGURATION)) {
            log(TAG, "onRestoreInstanceState: should expand after config change")
            shouldExpandAfterConfigurationChange = state.getBoolean(SHOULD_EXPAND_AFTER_CONFIGURATION, false)
        }
        log(
            TAG, "onRestoreInstanceState() called with: previousId = " +
                "${idBeforeConfigurationChange?.let(PlacementId::toString) ?: "null"}, " +
                "previousFloatingScopeId=$floatingScopeIdBeforeConfigChange"
        )
        return state.getParcelable<Parcelable>(SUPER_STATE_KEY)
    }

    /**
     * Order matters: a deferred onTagAvailable is replayed first, then the
     * post-configuration-change expansion or the first-layout initial height, and finally the
     * check for an already playing player.
     */
    fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int, measuredWidth: Int) {
        with(TAG) {
            log(
                this,
                "onLayout() called with: changed = $changed, left = $left, top = $top," +
                    " right = $right, bottom = $bottom"
            )
            callDeferredTagAvailableIfNeeded()
            // The flag is cleared only in onCameIntoView, so this branch may run on several
            // layouts; expandAtOnce returns early when the height is unchanged.
            if (shouldExpandAfterConfigurationChange) {
                log(this, "onTagAvailable: detected orientation change")
                val tag = playerTag
                if (tag != null) {
                    expandAtOnce(tag.getPlacementHeightForWidth(measuredWidth.asWidth, type))
                } else {
                    log(this, "no tag!")
                }
            } else if (expansionState is ExpansionState.Uninitialized) {
                setInitialHeight()
            }
            // Covers a player that is already Playing or Paused while the placement is collapsed,
            // e.g. after recreation, by expanding to the full height without animation.
            playerTag?.let { tag ->
                val state = tag.internalPlayerState.value
                if (state != null
                    && (state is PlayerState.Playing
                        || state is PlayerState.Paused)
                    && expansionState !is ExpansionState.Expanded
                ) {
                    expandAtOnce(tag.getPlacementHeightForWidth(measuredWidth.asWidth, type))
                }
            }
        }
    }

    /**
     * If width is still 0, onTagAvailable sets the flag again, so the call is retried on the next
     * layout.
     */
    private fun callDeferredTagAvailableIfNeeded() {
        if (deferTagAvailableCall) {
            playerTag?.also {
                deferTagAvailableCall = false
                onTagAvailable(it)
            } ?: run {
                log(
                    TAG,
                    "deferred tagAvailable was supposed to be called but no tag!"
                )
            }
        }
    }

    fun onVisibilityChanged() {
        playerTag?.requestPlayerLayout()
    }

    /**
     * Returns true only when a tag id was already set and the manager was told about the attach.
     * Without a tag id, attachPlayerTag reports the attach later.
     */
    fun onAttachedToWindow(): Boolean {
        log(TAG, "onAttachedToWindow() called")
        log("LeakCanary-${hashCode()}", "onAttachedToWindow() called")
        extLog("onAttachedToWindow() called")
        performanceRecorder.tracePlacement(placementId).event(PlacementEvent.Attached())

        var needsToRegister = false

        attachmentState = PlacementState.Attached(didReportToManager = false)
        if (tagId != null) {
            log(TAG, "onAttachedToWindow: reporting attach")
            placementsManager.onAttached(this)
            needsToRegister = true
            attachmentState = PlacementState.Attached(didReportToManager = true)
        } else {
            log(TAG, "onAttachedToWindow: no tag is attached yet.")
        }

        // The observation is cancelled on detach, so a reattached view with a known tag restarts
        // it here.
        playerTag?.let { tag ->
            if (playerStateObservation == null) {
                observePlayerState(tag)
            }
        }

        // Registers this placement with its parent, looked up in the manager's current map; an
        // unknown parent is skipped.
        parentPlacementId?.let { parentId ->
            placementsManager.allPlacements.value[parentId]?.also { parent ->
                parent.onChildPlacementCreated(placementId)
            }
        }
        analytics.onAnalyticsEvent(
            AnalyticsEvent.PlacementAttached(
                placementId = placementId,
                tagId = tagId,
                placementType = type
            )
        )

        return needsToRegister
    }

    /**
     * Reverses onAttachedToWindow: the Detached state makes reportExposure ignore updates, the
     * observation stops and the parent forgets this child.
     */
    fun onDetachedFromWindow() {
        log(TAG, "onDetachedFromWindow() called")
        log("LeakCanary-${hashCode()}", "onDetachedFromWindow() called")
        performanceRecorder.tracePlacement(placementId).event(PlacementEvent.Detached())
        attachmentState = PlacementState.Detached()
        placementsManager.onDetached(placementId)


        playerStateObservation?.cancel()
        playerStateObservation = null

        parentPlacementId?.let { parentId ->
            placementsManager.allPlacements.value[parentId]?.also { parent ->
                parent.onChildPlacementDestroyed(placementId)
            }
        }
        // displayDurationMillis includes only completed in-view intervals, because the total grows
        // only in onBecameOutOfView.
        analytics.onAnalyticsEvent(
            AnalyticsEvent.PlacementDetached(
                placementId = placementId,
                tagId = tagId,
                placementType = type,
                displayDurationMillis = totalDisplayedTimeMilli
            )
        )
    }

    override fun toString(): String {
        return "AdPlayerPlacementView(${who})[${rank.value}]"
    }

    /**
     * Uses the label, or else the placement id, plus the tag's name, each passed through
     * maxLength, and the hash code to tell instances apart.
     */
    override val who: String
        get() = "${(label ?: placementId.value).maxLength(10)}[${(playerTag?.who ?: "").maxLength(15)}](${this.hashCode()}))"

    /**
     * Stores the new size and re-applies the expanded height without animation.
     */
    fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val screenSize = deviceInformationResolver.displayData
        log(
            TAG,
            "onSizeChanged() called with: w = $w, h = $h, oldw = $oldw, oldh = $oldh, screen " +
                "size [${screenSize.widthPx}x${screenSize.heightPx}]," +
                " measuredHeight = $height"
        )
        log(
            TAG,
            "onSizeChanged: expansionState = $expansionState, animator.isRunning = " +
                "${animator.isRunning}"
        )
        extLog(
            "onSizeChanged() called with: w = $w, h = $h, oldw = $oldw, oldh = $oldh, screen " +
                "size [${screenSize.widthPx}x${screenSize.heightPx}]," +
                " measuredHeight = $height, expansionState = $expansionState"
        )

        height = h
        width = w

        handleSizeChange()
    }

    /**
     * Acts only when the placement is expanded and no animation is running, so a size change never
     * interrupts an animation. A target height for the new width that differs from the current
     * view height re-expands.
     */
    fun handleSizeChange(animated: Boolean = false) {
        if (expansionState is ExpansionState.Expanded && !animator.isRunning) {
            playerTag?.also { tag ->
                tag.getPlacementHeightForWidth(width.asWidth, type).also {
                    if (it.value != height) {
                        if (animated) {
                            expandAnimating(it)
                        } else {
                            expandAtOnce(it)
                        }
                    }
                }
            } ?: run {
                log(TAG, "no tag!")
            }
            // do it only for players that are attached to this view
            playerTag?.also { tag ->
                if (tag.attachedToPlacement.value?.placementId == placementId) {
                    tag.requestPlayerLayout()
                }
            } ?: run {
                log(TAG, "no player view!")
            }
        }
    }

    /**
     * Each animation frame publishes the animated value as the placement height and relayouts the
     * player; the end callback posts one more relayout on the main scope.
     */
    private fun initAnimator() {
        animator.addUpdateListener { valueAnimator ->
            _placementHeight.value = valueAnimator.animatedValue as Int
            playerTag?.requestPlayerLayout()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                log(TAG, "onAnimationEnd() called ($height)")
                uiScope.launch {
                    playerTag?.requestPlayerLayout()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        animator.duration = appearanceAnimationDuration
        animator.interpolator = AccelerateDecelerateInterpolator()
    }

    /**
     * The state changes synchronously, while the height is published on the main scope.
     */
    private fun setInitialHeight() {
        log(TAG, "setInitialHeight() called")
        expansionState = ExpansionState.InitialHeight()
        uiScope.launch {
            _placementHeight.value = INITIAL_HEIGHT
            playerTag?.requestPlayerLayout()
        }
    }

    /**
     * Unless the user chose values, animateAppearance and appearOnPlay default to true only for an
     * OUTSTREAM tag in an Inread placement. With appearOnPlay on, no expansion happens here;
     * observePlayerState expands on Playing.
     */
    override fun onTagAvailable(tag: PlayerTag) {
        log(TAG, "onTagAvailable() called with: tag = ${tag.who}")
        playerTag = tag
        if (!animateAppearanceInternal.wasSetByUser) {
            animateAppearanceInternal.setInternal(tag.type == PlayerType.OUTSTREAM && (type is PlacementType.Inread))
        }
        if (!appearOnPlayInternal.wasSetByUser) {
            appearOnPlayInternal.setInternal(tag.type == PlayerType.OUTSTREAM && (type is PlacementType.Inread))
        }
        // Without a known width the target height cannot be computed, so the call is deferred to
        // onLayout.
        if (width <= 0) {
            log(TAG, "onTagAvailable: deferring")
            deferTagAvailableCall = true
            return
        }
        performanceRecorder.tracePlacement(placementId).event(PlacementEvent.TagAvailable(tag.id))
        deferTagAvailableCall = false
        if (!appearOnPlay) {
            if (animateAppearance) {
                expandAnimating(tag.getPlacementHeightForWidth(width.asWidth, type))
            } else {
                expandAtOnce(tag.getPlacementHeightForWidth(width.asWidth, type))
            }
        }
        if (!tag.hasPlayer) {
            log(TAG, "tag available but no player!")
        }
        extLog("tag is available ${if (tag.hasPlayer) "with" else "without"} player")
        // Replaces any previous observation, so only the latest tag drives expansion.
        playerStateObservation?.cancel()
        observePlayerState(tag)
    }

    /**
     * Inread placements may show the playlist and every other type hides it; the size is then
     * re-checked.
     */
    fun onPlayerAttached() {
        log(TAG, "onPlayerAttached(), type = $type")
        if (type is PlacementType.Inread) {
            playerTag?.canShowPlaylist()
        } else {
            playerTag?.shouldHidePlaylist()
        }
        handleSizeChange()
    }

    fun onPlayerDetached(player: PlayerWrapper) {
        log(TAG, "onPlayerDetached() called with: player = $player")
        extLog("player detached")
    }

    /**
     * Collects on the default-dispatcher scope and does nothing unless appearOnPlay is on. Playing
     * expands a collapsed placement, animated if animateAppearance is set, and InBetweenAds
     * collapses an expanded one at once.
     */
    private fun observePlayerState(tag: PlayerTag) {
        playerStateObservation = coroutineScope.launch {
            tag.internalPlayerState.collect { state ->
                if (!appearOnPlay) {
                    return@collect
                }
                when (state) {
                    is PlayerState.Playing -> if (expansionState !is ExpansionState.Expanded) {
                        val fullHeight = tag.getPlacementHeightForWidth(width.asWidth, type)
                        if (animateAppearance) {
                            expandAnimating(fullHeight)
                        } else {
                            expandAtOnce(fullHeight)
                        }
                    }
                    is PlayerState.InBetweenAds -> if (expansionState is ExpansionState.Expanded) {
                        collapseAtOnce()
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * The state is set before the UI work is launched, so a second call with the same height
     * returns early even if the first animation has not started yet. The animation runs from the
     * current view height to the target.
     */
    private fun expandAnimating(fullHeight: Height) {
        log(TAG, "expandAnimating() called with: fullHeight = ${fullHeight.toString()}")
        if ((expansionState as? ExpansionState.Expanded)?.height == fullHeight) {
            log(TAG, "expandAnimating: already expanded")
            return
        }
        expansionState = ExpansionState.Expanded(fullHeight)
        uiScope.launch {
            pauseAnimatorIfRunning()
            animator.setIntValues(height, fullHeight.value)
            animator.start()
            playerTag?.showPlayer()
        }
    }

    /**
     * Same early return as expandAnimating, but the height is published in one step and the player
     * is relayouted and shown.
     */
    private fun expandAtOnce(fullHeight: Height) {
        log(TAG, "expandAtOnce() called with: fullHeight = ${fullHeight.value}")
        if ((expansionState as? ExpansionState.Expanded)?.height == fullHeight) {
            log(TAG, "expandAtOnce: already expanded")
            return
        }
        expansionState = ExpansionState.Expanded(fullHeight)
        uiScope.launch {
            pauseAnimatorIfRunning()
            _placementHeight.value = fullHeight.value
            playerTag?.also {
                it.requestPlayerLayout()
                it.showPlayer()
            }
        }
    }

    /**
     * Cancels any running animation so a late frame cannot overwrite INITIAL_HEIGHT.
     */
    internal fun collapseAtOnce() {
        log(TAG, "collapseAtOnce() called")
        expansionState = ExpansionState.InitialHeight()
        uiScope.launch {
            pauseAnimatorIfRunning()
            _placementHeight.value = INITIAL_HEIGHT
            playerTag?.requestPlayerLayout()
        }
    }

    /**
     * Animates from the current view height down to INITIAL_HEIGHT; unlike the expand paths it
     * does not call showPlayer.
     */
    internal fun collapseAnimating() {
        log(TAG, "collapseAnimating() called")
        expansionState = ExpansionState.InitialHeight()
        uiScope.launch {
            pauseAnimatorIfRunning()
            animator.setIntValues(height, INITIAL_HEIGHT)
            animator.start()
        }
    }

    /**
     * cancel() stops further update frames and, per ValueAnimator, also delivers onAnimationEnd,
     * so the end listener still posts a relayout.
     */
    private fun pauseAnimatorIfRunning() {
        if (animator.isRunning) {
            log(TAG, "pauseAnimatorIfRunning: canceling running animation")
            animator.cancel()
        }
    }

    /**
     * Ignored while detached, or when the exposure is unchanged and not forced. With a threshold
     * of 50, going from 40 to 60 calls onCameIntoView, from 60 to 50 calls onBecameOutOfView, and
     * from 60 to 70 calls neither.
     */
    fun reportExposure(exposure: Exposure, by: String, force: Boolean = false) {
        if (attachmentState is PlacementState.Attached && (_exposure.value != exposure || force)) {
            val playPauseThreshold = sdkConfigProvider.config.value.playPauseViewabilityPercent
            if (_exposure.value.visiblePercent <= playPauseThreshold &&
                exposure.visiblePercent > playPauseThreshold
            ) {
                onCameIntoView()
            } else if (_exposure.value.visiblePercent > playPauseThreshold &&
                exposure.visiblePercent <= playPauseThreshold
            ) {
                onBecameOutOfView()
            }
            // Logs only when the whole visible percent changes, to limit log volume.
            if (exposure.visiblePercent.value != lastPrintedExposure) {
                log(TAG, "reportExposure: $exposure")
                lastPrintedExposure = exposure.visiblePercent.value
            }
            _exposure.value = exposure
            playerTag?.requestPlayerLayout()
        }
    }

    /**
     * Pulls the current exposure from the view registered for this id and feeds it through
     * reportExposure without force.
     */
    override fun reportExposureExternal() {
        Log.d(TAG, "reportExposureExternal() called")
        placementsProvider.getPlacementView(placementId)?.also { placementView ->
            reportExposure(exposure = placementView.exposure, by = "reportExposureExternal")
        } ?: run {
            Log.w(TAG, "reportExposureExternal: placementView is null")
        }
    }

    /**
     * Sends the length of the interval that just ended and adds it to the total. For example, in
     * view at 10000 ms and hidden at 13500 ms gives 3500 ms.
     */
    private fun onBecameOutOfView() {
        log(TAG, "onBecameOutOfView() called")
        performanceRecorder.tracePlacement(placementId).event(PlacementEvent.OutOfView())
        analytics.onAnalyticsEvent(
            AnalyticsEvent.PlacementHidden(
                placementId = this.placementId,
                tagId = tagId,
                placementType = type,
                displayedDurationMillis = SystemClock.elapsedRealtime() - displayedRealTimeMilli
            )
        )
        hiddenRealTimeMilli = SystemClock.elapsedRealtime()
        isDisplayed = false
        totalDisplayedTimeMilli += hiddenRealTimeMilli - displayedRealTimeMilli

        // Children receive this placement's hidden offset; ids missing from the manager's map are
        // skipped.
        childPlacements.forEach { childId ->
            placementsManager.allPlacements.value[childId]?.also { child ->
                child.onParentOutOfView(exposure.value.hiddenOffset)
            }
        }

        extLog("onBecameOutOfView")
    }

    /**
     * Starts a new display interval and counts it; displayCount never resets during the instance's
     * life.
     */
    private fun onCameIntoView() {
        displayedRealTimeMilli = SystemClock.elapsedRealtime()
        isDisplayed = true

        displayCount++
        performanceRecorder.tracePlacement(placementId).event(PlacementEvent.InView())
        val state = playerTag?.internalPlayerState?.value
        log(
            TAG,
            "onCameIntoView($displayCount) called. ($state, ${tagId?.toString() ?: "null"}, $expansionState" +
                ", $shouldExpandAfterConfigurationChange, ${tagId?.let { tagsProvider.localTags.value.containsKey(it) }}" +
                ", $displayCount)"
        )
        analytics.onAnalyticsEvent(
            AnalyticsEvent.PlacementDisplayed(
                placementId = this.placementId,
                tagId = tagId,
                placementType = type,
                displayCount = displayCount,
                tagAttached = tagId?.let { tagsProvider.localTags.value.containsKey(it) }
            )
        )
        // Reported once per instance, on the first display, when no tag id has been set.
        if (displayCount == 1) {
            if (tagId == null) {
                analytics.onAnalyticsEvent(AnalyticsEvent.PlacementDisplayedWithoutTag())
            }
        }
        // An expanded placement whose player is between ads, or detached while appearOnPlay is on,
        // collapses on coming into view. The first in-view after a configuration change is exempt
        // and then clears the flag.
        if ((state is PlayerState.InBetweenAds || (state is PlayerState.Detached && appearOnPlay)) && expansionState is ExpansionState.Expanded) {
            if (!shouldExpandAfterConfigurationChange) {
                collapseAtOnce()
            }
        }
        if (shouldExpandAfterConfigurationChange) {
            shouldExpandAfterConfigurationChange = false
        }

        childPlacements.forEach { childId ->
            placementsManager.allPlacements.value[childId]?.also { child ->
                child.onParentInView()
            }
        }

        extLog("onCameIntoView: $displayCount")
    }

    /**
     * Adds the running interval while displayed. For example, a total of 3500 ms, displayed since
     * 20000 ms and now 21000 ms gives 4500.
     */
    override fun getDisplayDuration(): Long {
        return totalDisplayedTimeMilli + if (isDisplayed) {
            SystemClock.elapsedRealtime() - displayedRealTimeMilli
        } else {
            0
        }
    }

    /**
     * Only ids are kept, and each notification looks the child up again in the manager's map.
     */
    override fun onChildPlacementCreated(placementId: PlacementId) {
        log(TAG, "onChildPlacementCreated() called with: placementId = $placementId")
        childPlacements.add(placementId)
    }

    override fun onChildPlacementDestroyed(placementId: PlacementId) {
        log(TAG, "onChildPlacementDestroyed() called with: placementId = $placementId")
        childPlacements.remove(placementId)
    }

    /**
     * Stores the parent's hidden offset until onParentInView clears it to null.
     */
    override fun onParentOutOfView(hiddenOffset: HiddenOffset) {
        log(TAG, "onParentOutOfView() called with: hiddenOffset = $hiddenOffset")
        parentHiddenOffset = hiddenOffset
    }

    override fun onParentInView() {
        log(TAG, "onParentInView() called")
        parentHiddenOffset = null
    }

    companion object {
        /**
         * INITIAL_HEIGHT is the collapsed height used before expansion; the keys name the Bundle
         * entries, and save and restore must use the same ones.
         */
        private const val INITIAL_HEIGHT = 1
        private const val PREV_FLOATING_SCOPE_ID_KEY = "previous_floating_scope_id"
        private const val PREV_ID_KEY = "previous_placement_id"
        private const val SUPER_STATE_KEY = "super_state"
        private const val SHOULD_EXPAND_AFTER_CONFIGURATION =
            "placement_should_expand_after_config"
    }
}

// Resolves a dependency from the DI container while holding the DI lock.
private inline fun <reified T : DiProvidable> injectLocked(): Lazy<T> {
    // Holds the DI lock while the Lazy is obtained, and the finally block releases it even if
    // inject throws.
    val diLock = lock.lock as Lock
    diLock.lock()
    try {
        return di.inject(T::class)
    } finally {
        diLock.unlock()
    }
}
