/*
 * Implements one ad player tag. It holds the tag's configuration, publishes its playing, GUI,
 * volume and placement state as flows, and moves a single player view between placements.
 * Dependencies are injected at construction, and the init block starts collectors on the tag's
 * placements, the tag chosen to play, the tag's own events, all placements and the SDK config. A
 * player view is created once by createPlayerViewIfNeeded and attached through attachToPlacement,
 * either directly or by an animated move over the placements' common parent. A detach starts a
 * timed release that a later attach cancels. Public API calls first check for the Closed state;
 * close sets that state, releases the player and cancels the background scope.
 */
package com.syritia.adplayer.tags

import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.transition.ChangeBounds
import androidx.transition.ChangeScroll
import androidx.transition.ChangeTransform
import androidx.transition.Scene
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet

import com.syritia.adplayer.R
import com.syritia.adplayer.activities.AdPlayerFullscreenActivity
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.performance.PerformanceRecorder
import com.syritia.adplayer.placements.AdPlayerPlacementView
import com.syritia.adplayer.placements.PlacementType
import com.syritia.adplayer.placements.PlacementsManager
import com.syritia.adplayer.placements.PlacementsProvider
import com.syritia.adplayer.placements.PlayerPlacement
import com.syritia.adplayer.player.ExternalSource
import com.syritia.adplayer.player.PlaybackManager
import com.syritia.adplayer.player.PlayerState
import com.syritia.adplayer.player.PlayerWrapper
import com.syritia.adplayer.player.PlayerWrapperView
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayer.utils.MutableSharedFlowConfigured
import com.syritia.adplayer.utils.PlacementTransitionAnimator
import com.syritia.adplayer.utils.getDrawingRectRelative
import com.syritia.adplayer.utils.getPx
import com.syritia.adplayer.web.HtmlProvider
import com.syritia.adplayer.web.config.PlayerConfig
import com.syritia.adplayer.web.config.Position
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.config.SdkConfig
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.developerMessage
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.platform.logw
import com.syritia.adplayermp.platform.Severity
import com.syritia.adplayermp.player.Height
import com.syritia.adplayermp.player.PlayerDisplayData
import com.syritia.adplayermp.player.Width
import com.syritia.adplayermp.player.getAsHeight
import com.syritia.adplayermp.player.getAsWidth
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayermp.utils.DeviceInformationResolver
import com.syritia.adplayermp.utils.DisplayData
import com.syritia.debugbridge.performance.TagEvent

import kotlin.concurrent.withLock
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest

/**
 * Mutable state lives in the underscored flows, which are exposed read-only through the PlayerTag
 * overrides. Because the underscored flows are internal, the collector and observer functions that
 * receive this instance can also write them.
 */
internal class PlayerTagImpl(
    private val initData: TagInitData,
    override val playerConfig: PlayerConfig,
    val script: HtmlProvider,
) : PlayerTag {

    /**
     * These values are read from initData once, at construction. Only label and eventsListener can
     * be reassigned afterwards.
     */
    override val publisherId: String = initData.publisherId.id
    override val id: String = initData.tagId.id
    override var label: String? = initData.label
    override val backgroundColor: Int? = initData.backgroundColor
    override var eventsListener: AdPlayerTagEventsListener? = initData.eventsListener
    /**
     * Events are emitted with tryEmit, which never suspends and returns false if the flow cannot
     * take the event.
     */
    internal val _eventsFlow = MutableSharedFlowConfigured<AdPlayerEvent>()
    override val eventsFlow: SharedFlow<AdPlayerEvent> = _eventsFlow
    override val tagId: TagId = initData.tagId
    /**
     * Each dependency delegate is built inside lock.lock.withLock while the instance is
     * constructed, so these inject calls do not run alongside other code that holds the same lock.
     */
    private val placementsManager: PlacementsManager by lock.lock.withLock { di.inject(PlacementsManager::class) }
    private val playbackManager: PlaybackManager by lock.lock.withLock { di.inject(PlaybackManager::class) }
    internal val coroutineContextProvider: CoroutineContextProvider by lock.lock.withLock { di.inject(CoroutineContextProvider::class) }
    /**
     * Property initializers run in declaration order, so coroutineContextProvider must be declared
     * above the two scopes. coroutineScope carries the background collectors, the player observers
     * and the release timer, and close cancels it. uiScope runs on the main context for view work,
     * and this class never cancels it.
     */
    private val coroutineScope = CoroutineScope(coroutineContextProvider.default)
    internal val uiScope = CoroutineScope(coroutineContextProvider.main)
    private val playerViewProvider: PlayerViewProvider by lock.lock.withLock { di.inject(PlayerViewProvider::class) }
    private val contextProvider: ContextProvider by lock.lock.withLock { di.inject(ContextProvider::class) }
    private val sdkConfigProvider: SdkConfigProvider by lock.lock.withLock { di.inject(SdkConfigProvider::class) }
    internal val analytics: Analytics by lock.lock.withLock { di.inject(Analytics::class) }
    private val deviceInformationResolver: DeviceInformationResolver by lock.lock.withLock { di.inject(DeviceInformationResolver::class) }
    internal val performanceRecorder: PerformanceRecorder by lock.lock.withLock { di.inject(PerformanceRecorder::class) }
    internal val placementsProvider: PlacementsProvider by lock.lock.withLock { di.inject(PlacementsProvider::class) }
    /**
     * playerType is checked before templateType, and anything unmatched counts as instream. For
     * example, playerType 3 gives OUTSTREAM whatever templateType holds, and an unknown playerType
     * with templateType "5" gives INSTREAM.
     */
    override val type get() = when {
        playerConfig.playerType == PLAYER_TYPE_INSTREAM -> PlayerType.INSTREAM
        playerConfig.playerType == PLAYER_TYPE_OUTSTREAM -> PlayerType.OUTSTREAM
        playerConfig.playerType == PLAYER_TYPE_INSTREAM_MOBILE -> PlayerType.INSTREAM
        playerConfig.playerType == PLAYER_TYPE_OUTSTREAM_MOBILE -> PlayerType.OUTSTREAM
        playerConfig.templateType == "2" -> PlayerType.INSTREAM
        playerConfig.templateType == "1" -> PlayerType.OUTSTREAM
        playerConfig.templateType == "5" -> PlayerType.INSTREAM
        playerConfig.templateType == "3" -> PlayerType.OUTSTREAM
        else -> PlayerType.INSTREAM
    }
    /**
     * Player height is the width times 0.5625. For example, a width of 400 gives 225.
     */
    private val aspectRatio = ASPECT_RATIO_9_16
    /**
     * The fallback order is the playlist configuration's color, then the tag's background color,
     * then transparent.
     */
    override val playlistBackgroundColor get() = initData.playlistConfiguration?.backgroundColor ?: backgroundColor ?: Color.TRANSPARENT
    override val playlistHighlightColor get() = initData.playlistConfiguration?.highlightColor ?: ContextCompat.getColor(contextProvider.context, R.color.ad_player_light_blue)
    /**
     * This flag is set before the fullscreen activity is started and reset only if that start
     * throws.
     */
    override var didLaunchFullscreenActivity = false
    internal val _shouldPlay = MutableStateFlow(false)
    override val shouldPlay: StateFlow<Boolean> = _shouldPlay
    override val who: String get() = label ?: id
    /**
     * For example, with label null and id "abc" this gives "AdPlayerTag_abc", because who falls
     * back to id.
     */
    internal val TAG get() = "${AdPlayerTag::class.simpleName}_${who}"
    internal val _contentVolumeState = MutableStateFlow(0f)
    internal val _adMutedState = MutableStateFlow(true)
    /**
     * Only attachToPlacement, doAttachToPlacement, transitionPlayerWithAnimation and
     * detachFromPlacement write this flow. displayMode and the GUI state are derived from it.
     */
    private var _attachedToPlacement = MutableStateFlow<PlayerPlacement?>(null)
    override val attachedToPlacement: StateFlow<PlayerPlacement?> = _attachedToPlacement
    /**
     * This is the baseline for the PlayerCreated analytics delay.
     */
    private val tagCreatedRealTimeMilli = SystemClock.elapsedRealtime()
    override val contentVolumeState: StateFlow<Float> = _contentVolumeState
    override val showPlaylist = MutableStateFlow(false)
    override var playingStateListener: AdPlayerPlayingStateListener? = null
        set(value) {
            field = value
            value?.onStateChanged(_playingState.value)
        }
    override val playlistEnabled = MutableStateFlow(false)
    override var adMutedState: StateFlow<Boolean> = _adMutedState
    /**
     * TOP_RIGHT is used when the config has no close style or that style has no position.
     */
    override val closeButtonPosition = playerConfig.objCloseStyle?.position ?: Position.TOP_RIGHT
    /**
     * The initial value must come from PlayerState.Initial. That branch returns
     * AdPlayerPlayingState.Initial without reading playingState, which is declared below and not
     * yet set while this initializer runs.
     */
    internal val _playingState = MutableStateFlow<AdPlayerPlayingState>(playerToPlayingState(PlayerState.Initial()))
    override val playingState: StateFlow<AdPlayerPlayingState> = _playingState
    /**
     * The three controls start shown. Fullscreen needs the config flag and a non-outstream tag,
     * which matches refreshPlayerGuiState when no placement is attached.
     */
    internal val _playerGuiState = MutableStateFlow(PlayerGuiState(true, true, true, sdkConfigProvider.config.value.enableFullscreen &&
            type != PlayerType.OUTSTREAM))
    override var playerGuiState: MutableStateFlow<PlayerGuiState> = _playerGuiState
    internal val _internalPlayerState = MutableStateFlow<PlayerState?>(null)
    override val internalPlayerState: StateFlow<PlayerState?> = _internalPlayerState
    /**
     * Null means no player exists yet or the player has been released. hasPlayer and most
     * forwarding methods check this field.
     */
    internal var playerView: PlayerWrapper? = null
    /**
     * These handles let each job be cancelled before it is restarted, so at most one of each kind
     * runs at a time.
     */
    private var playerViewEventsObserving: Job? = null
    private var playerStateObserving: Job? = null
    private var viewReleaseTimer: Job? = null
    private var placementsCollecting: Job? = null
    private var placementTransitionAnimator: PlacementTransitionAnimator? = null
    /**
     * This is set on each real attach and used to report how long the player stayed in a placement
     * when it is detached.
     */
    private var attachedRealTimeMilli: Long = 0

    companion object {
        /**
         * These are compared against playerConfig.playerType in type.
         */
        private const val PLAYER_TYPE_INSTREAM = 2
        private const val PLAYER_TYPE_OUTSTREAM = 1
        private const val PLAYER_TYPE_INSTREAM_MOBILE = 5
        private const val PLAYER_TYPE_OUTSTREAM_MOBILE = 3
        private const val REASON_PLAYER_CLOSED = "player closed"
        const val ASPECT_RATIO_9_16 = 9f / 16f
    }

    /**
     * The init block runs after all the property initializers above, so the scopes and flows
     * already exist. collectLatest cancels the handling of a value when a newer one arrives.
     */
    init {
        log(TAG, "Created tag $this")

        // This is the only collector on uiScope, and it is kept in placementsCollecting so close
        // can stop it separately.
        placementsCollecting = uiScope.launch {
            placementsManager.placementsByTag.collectLatest(placementsCollector(this@PlayerTagImpl, this))
        }
        coroutineScope.launch {
            playbackManager.tagToPlay.collectLatest(tagToPlayCollector(this@PlayerTagImpl))
        }
        coroutineScope.launch {
            eventsFlow.collectLatest(eventsFlowCollector(this@PlayerTagImpl))
        }
        coroutineScope.launch {
            placementsManager.allPlacements.collectLatest(allPlacementsCollector(this@PlayerTagImpl))
        }
        coroutineScope.launch {
            sdkConfigProvider.config.collectLatest(configCollector(this@PlayerTagImpl))
        }
    }

    /**
     * This is derived from the attached placement's type and is NOT_DISPLAYED when nothing is
     * attached. The when over PlacementType has no else branch, so adding a placement type
     * requires a branch here.
     */
    private val displayModeInternal: DisplayModeInternal get() {
        val p = attachedToPlacement.value?.type
        return if (p != null) {
            when (p) {
                is PlacementType.Fullscreen -> DisplayModeInternal.FULLSCREEN
                is PlacementType.Floating -> DisplayModeInternal.FLOATING
                is PlacementType.Inread -> DisplayModeInternal.INREAD
            }
        } else DisplayModeInternal.NOT_DISPLAYED
    }

    override val displayMode: AdPlayerDisplayMode get() = when (displayModeInternal) {
        DisplayModeInternal.NOT_DISPLAYED -> AdPlayerDisplayMode.NOT_DISPLAYED
        DisplayModeInternal.FULLSCREEN -> AdPlayerDisplayMode.FULLSCREEN
        DisplayModeInternal.INREAD -> AdPlayerDisplayMode.INREAD
        DisplayModeInternal.FLOATING -> AdPlayerDisplayMode.FLOATING
    }

    val isInFullScreen: Boolean get() = displayModeInternal == DisplayModeInternal.FULLSCREEN
    /**
     * This turns false after releasePlayer clears playerView.
     */
    override val hasPlayer: Boolean get() = playerView != null
    override val isPlaying: Boolean get() = playingState.value is AdPlayerPlayingState.Playing

    /**
     * This only does something once a player view exists. That is why createPlayerViewIfNeeded
     * assigns playerView before calling it.
     */
    fun notifyTagAvailable() {
        log(TAG, "notifyTagAvailable() called")
        when {
            playerView == null -> log(TAG, "no player view")
            else -> {
                val allPlacements = placementsManager.allPlacements.value.values
                for (placement in allPlacements) {
                    val placementTagId = placement.tagId
                    // Only placements bound to this tag's id that have no tag yet are notified, so
                    // placements that already hold a tag are not told again.
                    if (placementTagId != null && placementTagId == tagId && placement.playerTag == null) {
                        placement.onTagAvailable(this@PlayerTagImpl)
                    }
                }
            }
        }
    }

    /**
     * The checks run in order: closed, then outstream. The direction is then chosen from whether
     * the attached placement is a Fullscreen placement, not from didLaunchFullscreenActivity.
     */
    override fun toggleFullScreen() {
        if (playingState.value is AdPlayerPlayingState.Closed) {
            logw(TAG, "toggleFullScreen: player was closed")
            return
        }
        if (type == PlayerType.OUTSTREAM) {
            logw(TAG, "toggleFullScreen: fullscreen is not supported for outstream")
            return
        }
        if (!isInFullScreen) enterFullScreen() else exitFullScreen()
    }

    /**
     * The checks run in this order: fullscreen disabled in the config, player closed, outstream
     * tag, already fullscreen. Only the closed and already-fullscreen cases send a Misuse event.
     * The mode becomes FULLSCREEN only when a Fullscreen placement is later attached, not when the
     * activity starts.
     */
    override fun enterFullScreen() {
        log(TAG, "enterFullScreen() called")
        if (!sdkConfigProvider.config.value.enableFullscreen) {
            log(TAG, "fullscreen is disabled")
            return
        }
        if (playingState.value is AdPlayerPlayingState.Closed) {
            logw(TAG, "enterFullScreen: player was closed")
            analytics.onAnalyticsEvent(AnalyticsEvent.Misuse("enterFullScreen", REASON_PLAYER_CLOSED, getAnalyticsData()))
            return
        }
        if (type == PlayerType.OUTSTREAM) {
            logw(TAG, "toggleFullScreen: fullscreen is not supported for outstream")
            return
        }
        if (displayModeInternal == DisplayModeInternal.FULLSCREEN) {
            logw(TAG, "enterFullScreen: already in full screen mode")
            analytics.onAnalyticsEvent(AnalyticsEvent.Misuse("enterFullScreen", "already in full screen", getAnalyticsData()))
            return
        }
        analytics.onAnalyticsEvent(AnalyticsEvent.ApiCall("enterFullScreen", getAnalyticsData()))
        try {
            // The flag is set before startActivity and cleared in the catch, so it stays true only
            // when the start did not throw.
            didLaunchFullscreenActivity = true
            performanceRecorder.traceTag(tagId).event(TagEvent.FullscreenRequested())
            loge(TAG, "enterFullScreen: no activity or not using fragment")
            val intent = Intent(contextProvider.context, AdPlayerFullscreenActivity::class.java).apply {
                // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
                // context that is not an Activity, and contextProvider.context is used here.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The activity receives this tag's id under this key.
                putExtra("adplayer_fullscreen_tag_id", tagId.id)
            }
            contextProvider.context.startActivity(intent)
        } catch (it: Throwable) {
            didLaunchFullscreenActivity = false
            it.printStackTrace()
            analytics.onAnalyticsEvent(AnalyticsEvent.Error("enterFullScreenError", it.message, getAnalyticsData()))
        }
    }

    /**
     * Closing works by starting the same activity again with the close action, not by detaching
     * here. didLaunchFullscreenActivity is left as it is.
     */
    override fun exitFullScreen() {
        log(TAG, "exitFullScreen() called")
        if (playingState.value is AdPlayerPlayingState.Closed) {
            logw(TAG, "exitFullScreen: player was closed")
            analytics.onAnalyticsEvent(AnalyticsEvent.Misuse("exitFullScreen", REASON_PLAYER_CLOSED, getAnalyticsData()))
            return
        }
        if (!isInFullScreen) {
            loge(TAG, "exitFullScreen: not in full screen mode!")
            analytics.onAnalyticsEvent(AnalyticsEvent.Misuse("exitFullScreen", "not in full screen", getAnalyticsData()))
            return
        }
        analytics.onAnalyticsEvent(AnalyticsEvent.ApiCall("exitFullScreen", getAnalyticsData()))
        try {
            val intent = Intent(contextProvider.context, AdPlayerFullscreenActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                action = "adplayer_fullscreen_close"
            }
            contextProvider.context.startActivity(intent)
        } catch (it: Throwable) {
            it.printStackTrace()
            analytics.onAnalyticsEvent(AnalyticsEvent.Error("exitFullScreenError", it.message, getAnalyticsData()))
        }
    }

    /**
     * The pause goes through playbackManager with the API source. The Misuse or ApiCall event is
     * sent only after the closed check.
     */
    override fun pause() {
        log(TAG, "pause() called")
        if (playingState.value is AdPlayerPlayingState.Closed) {
            logw(TAG, "pause: player was closed")
            analytics.onAnalyticsEvent(AnalyticsEvent.Misuse("pause", REASON_PLAYER_CLOSED, getAnalyticsData()))
            return
        }
        playbackManager.externalPause(this, ExternalSource.API)
        analytics.onAnalyticsEvent(AnalyticsEvent.ApiCall("pause", getAnalyticsData()))
    }

    /**
     * The state entry is the player view's current state as text, or "no player" when no view
     * exists.
     */
    private fun getAnalyticsData() = mapOf(
        "tagId" to id,
        "state" to (playerView?.state?.value?.toString() ?: "no player")
    )

    /**
     * The play request is sent only when playbackManager.canPlay approves this tag. Otherwise the
     * call is logged and reported as a Misuse.
     */
    override fun resume() {
        log(TAG, "resume() called")
        if (playingState.value is AdPlayerPlayingState.Closed) {
            logw(TAG, "resume: player was closed")
            analytics.onAnalyticsEvent(AnalyticsEvent.Misuse("resume", REASON_PLAYER_CLOSED, getAnalyticsData()))
            return
        }
        when {
            playbackManager.canPlay(this) -> {
                playbackManager.externalPlay(this, ExternalSource.API)
                analytics.onAnalyticsEvent(AnalyticsEvent.ApiCall("resume", getAnalyticsData()))
            }
            else -> {
                loge(TAG, "resume: tag ${who} playback requested but it doesn't meet the playback criteria.")
                analytics.onAnalyticsEvent(AnalyticsEvent.Misuse("resume", "cannot play", getAnalyticsData()))
            }
        }
    }

    /**
     * This does nothing when no player view exists.
     */
    override fun skipAd() {
        //Trigger skipAd function in the player...
        playerView?.skipAd()
    }

    /**
     * This is refused while the current playing state is an ad, and it needs a player view.
     */
    override fun nextContent() {
        if (playingState.value.isAd) {
            developerMessage(TAG, "nextContent: player is playing an ad. this method will only work when content is displayed.", Severity.ERROR)
            return
        }
        val p = playerView
        if (p != null) {
            p.nextContent()
        } else {
            developerMessage(TAG, "nextContent: player view was not created yet.", Severity.ERROR)
        }
    }

    override fun previousContent() {
        if (playingState.value.isAd) {
            developerMessage(TAG, "previousContent: player is playing an ad. this method will only work when content is displayed.", Severity.ERROR)
            return
        }
        val p = playerView
        if (p != null) {
            p.prevContent()
        } else {
            developerMessage(TAG, "previousContent: player view was not created yet.", Severity.ERROR)
        }
    }

    /**
     * Unlike next and previous, there is no ad check here, and the index is passed to the player
     * unchecked.
     */
    override fun setContentByIndex(index: Int) {
        val p = playerView
        if (p != null) {
            p.setContentByIndex(index)
        } else {
            developerMessage(TAG, "setContentByIndex: player view was not created yet.", Severity.ERROR)
        }
    }

    /**
     * This forwards to the player view and does nothing without one.
     */
    internal fun addXSec() {
        log(TAG, "addXSec() called")
        playerView?.addXSec()
    }

    internal fun reduceXSec() {
        log(TAG, "reduceXSec() called")
        playerView?.reduceXSec()
    }

    /**
     * The Closed state is set before any other step, so a repeated close, or any later API call
     * that checks for Closed, returns early.
     */
    override fun close() {
        log(TAG, "0close() called")
        if (playingState.value is AdPlayerPlayingState.Closed) {
            logw(TAG, "close: player already closed")
            analytics.onAnalyticsEvent(AnalyticsEvent.Misuse("close", REASON_PLAYER_CLOSED, getAnalyticsData()))
            return
        }
        analytics.onAnalyticsEvent(AnalyticsEvent.ApiCall("close", getAnalyticsData()))
        _playingState.value = AdPlayerPlayingState.Closed()
        // The detach is posted to uiScope because it changes views. Any release timer that detach
        // schedules is launched into coroutineScope, which is cancelled below, so its countdown
        // never runs.
        if (attachedToPlacement.value != null) {
            uiScope.launch {
                detachFromPlacement()
            }
        }
        // Closed(false) is emitted before coroutineScope is cancelled.
        _eventsFlow.tryEmit(AdPlayerEvent.Closed(false))
        releasePlayer()
        // This stops the tagToPlay, events, allPlacements and config collectors, the player
        // observers and any pending release timer. uiScope is not cancelled here; only its
        // placements collector is stopped.
        coroutineScope.cancel("Stopped")
        placementsCollecting?.cancel()
    }

    /**
     * The playlist is shown only for a playlist tag: the config enables playlists and the player
     * config has a playlist and a content cms id.
     */
    override fun canShowPlaylist() {
        if(isPlaylistTag()) {
            showPlaylist.value = true
        }
    }

    override fun shouldHidePlaylist() {
        showPlaylist.value = false
    }

    /**
     * The attached placement is always cleared, even when no player view exists.
     */
    internal fun detachFromPlacement(scheduleRelease: Boolean = true) {
        log(TAG, "detachFromPlacement() called")
        playerView?.let {
            // detachFromParent returning true means the view had a parent. Only then is the detach
            // reported, with the time since attachedRealTimeMilli.
            if (it.detachFromParent()) {
                val placement = attachedToPlacement.value
                if (placement != null) {
                    analytics.onAnalyticsEvent(AnalyticsEvent.PlayerDetachedFromPlacement(
                            placementId = placement.placementId,
                            tagId = tagId,
                            placementType = placement.type,
                            timeAttachedMilli = SystemClock.elapsedRealtime() - attachedRealTimeMilli
                    ))
                } else {
                    analytics.onAnalyticsEvent(AnalyticsEvent.Error("playerHasParentButNotAttachedToPlacement"))
                }
            }
            // This is read before the attached placement is cleared below, so a move out of a
            // Fullscreen placement is still recognised.
            if (attachedToPlacement.value?.type is PlacementType.Fullscreen) {
                _eventsFlow.tryEmit(AdPlayerEvent.MovedFromFullscreen())
            }
            // The retention time from the SDK config becomes the release delay.
            // transitionPlayerWithAnimation passes false because the player is attached again when
            // the animation ends.
            if (scheduleRelease) {
                log(TAG, "scheduling releasePlayer on detach")
                schedulePlayerRelease(sdkConfigProvider.config.value.playerViewRetentionTimeMilli)
            }
        }
        _attachedToPlacement.value = null
    }

    /**
     * A null player view also passes the Stopped check, because null is not Stopped, and then
     * reaches the error branch.
     */
    internal fun attachToPlacement(placementView: PlayerPlacement) {
        log(TAG, "attachToPlacement() called with: placementView = ${placementView.who}, current placement = ${attachedToPlacement.value?.who}")
        val currentPlacement = attachedToPlacement.value
        // Placements are compared by id. Attaching to the current placement again does nothing.
        if (currentPlacement != null && currentPlacement.placementId == placementView.placementId) {
            log(TAG, " already attached")
            return
        }
        if (playerView?.state?.value !is PlayerState.Stopped) {
            playerView?.let { pv ->
                log(TAG, "canceling releasePlayer - attachToPlacement")
                // A pending release is cancelled so the view is not released while it is being
                // moved.
                viewReleaseTimer?.cancel()
                log(TAG, "attachToPlacement: animate = ${placementView.animateTransition}, current = ${currentPlacement?.type}")
                // The move is animated only when the target placement asks for it, something is
                // currently attached and the target is not a Fullscreen placement. For example,
                // Inread to Floating with animateTransition set is animated, while any move to
                // Fullscreen is attached directly.
                if (placementView.animateTransition && currentPlacement != null && placementView.type !is PlacementType.Fullscreen) {
                    transitionPlayerWithAnimation(pv, currentPlacement, placementView)
                } else {
                    doAttachToPlacement(placementView, pv)
                }
            } ?: run {
                log(TAG, "No player view!")
                analytics.onAnalyticsEvent(AnalyticsEvent.Error("attachToPlacementButNoView", null))
            }
        } else {
            log(TAG, "player is stopped!")
        }

    }

    /**
     * The given placement is a logic object, and the view it adds the player to is looked up by
     * id. If no view is found, nothing is attached and an error event is sent.
     */
    private fun doAttachToPlacement(placementView: PlayerPlacement, view: PlayerWrapper) {
        log(TAG, "doAttachToPlacement() called with: placementView = $placementView, view = ${view.hashCode()}")

        //Cancelling the animation if was requested while we animate to another placement
        placementTransitionAnimator?.cancel()
        // The view returned here is the one the player is added to.
        val realPlacementView = placementsProvider.getPlacementView(placementView.placementId)
        if (realPlacementView != null) {
            // The player is removed from its old parent first, and that detach also reports the
            // old placement.
            if (view.hasParent()) {
                log(TAG, "doAttachToPlacement: attaching a player while it has a parent. removing from parent.")
                detachFromPlacement()
            }
            log(TAG, "canceling releasePlayer - dpAttachToPlacement")
            // The timer is cancelled after the detach above because detachFromPlacement schedules
            // a release by default.
            viewReleaseTimer?.cancel()
            if (placementView.appearOnPlay && placementView.isInInitialState) {
                // Initially invisible. Make visible when playback begins.
                log(TAG, "doAttachToPlacement: setting player invisible")
                view.setInvisible()
            }
            log(TAG, "doAttachToPlacement: adding player to ${placementView.who}")
            realPlacementView.addPlayerView(view)
            // The placement and its time are set after the view is added. displayMode and
            // playerToPlayingState read this field.
            _attachedToPlacement.value = placementView
            attachedRealTimeMilli = SystemClock.elapsedRealtime()
            if (placementView.type is PlacementType.Fullscreen) {
                _eventsFlow.tryEmit(AdPlayerEvent.MovedToFullscreen())
                analytics.onAnalyticsEvent(AnalyticsEvent.MovedToFullscreen(this))
            } else {
                if (placementView.type is PlacementType.Floating) {
                    log(TAG, "moved to floating")
                    analytics.onAnalyticsEvent(AnalyticsEvent.MovedToFloating(this))
                }
            }
            // The playing state is recomputed after the placement changes, so its displayMode
            // reflects the new placement.
            _playingState.value = playerToPlayingState(view.state.value)
            // A player still in the Initial state has never been shown, so this attach is reported
            // as the first.
            if (view.state.value is PlayerState.Initial) {
                analytics.onAnalyticsEvent(AnalyticsEvent.PlayerFirstAttachedToPlacement(
                        placementId = placementView.placementId,
                        tagId = tagId,
                        placementType = placementView.type,
                        placementDisplayedDurationMilli = placementView.getDisplayDuration()
                ))
            } else {
                analytics.onAnalyticsEvent(AnalyticsEvent.PlayerAttachedToPlacement(
                        placementId = placementView.placementId,
                        tagId = tagId,
                        placementType = placementView.type,
                        placementDisplayedDurationMilli = placementView.getDisplayDuration()
                ))
            }
        } else {
            log(TAG, "doAttachToPlacement: placement view not found")
            analytics.onAnalyticsEvent(AnalyticsEvent.Error("placementViewNotFound", null))
        }
    }

    /**
     * Skippable is switched off by end, error, content, skip and close events, and switched on by
     * a skippable-state change. The playing state is written only when the flag actually flips.
     */
    internal fun updateSkippableStateIfNeeded(it: AdPlayerEvent) {
        when (it) {
            is AdPlayerEvent.AdError,
            is AdPlayerEvent.AdVideoComplete,

            is AdPlayerEvent.Error,

            is AdPlayerEvent.ContentVideoStart,

            is AdPlayerEvent.AdSkipped,

            is AdPlayerEvent.Closed,
            is AdPlayerEvent.ContentPlaying,
            is AdPlayerEvent.AdErrorLimit -> if (playingState.value.isSkippable) {
                log(TAG, "skippable state changed to false")
                _playingState.value = playingState.value.copyWithSkippable(false)
            }
            is AdPlayerEvent.AdSkippableStateChange -> when {
                !playingState.value.isSkippable -> {
                    log(TAG, "skippable state changed to true")
                    _playingState.value = playingState.value.copyWithSkippable(true)
                }
            }
            else -> {}
        }
    }

    /**
     * The player size change is forwarded to the attached placement's view, if there is one.
     */
    override fun onPlayerSizeChanged() {
        attachedToPlacement.value?.let {
            placementsProvider.getPlacementView(it.placementId)?.onPlayerSizeChanged()
        }
    }

    /**
     * Any exception thrown along the way falls back to attaching directly, so the player still
     * ends up in the target placement.
     */
    private fun transitionPlayerWithAnimation(player: PlayerWrapper, sourcePlacement: PlayerPlacement, destinationPlacement: PlayerPlacement) {
        try {
            log(TAG, "transitionPlayerWithAnimation called (source: ${sourcePlacement.who}, dest: ${destinationPlacement.who})")

            // For example, between two Inread placements with the source at 0% visible there is
            // nothing on screen to animate from.
            if (sourcePlacement.type is PlacementType.Inread && destinationPlacement.type is PlacementType.Inread
                    && sourcePlacement.exposure.value.visiblePercent <= 0) {
                // source placement isn't visible, attach directly without animation
                log(TAG, "source placement is far. no animation required")
                doAttachToPlacement(destinationPlacement, player)
                return
            }
            // The player is animated inside this ViewGroup, and both rectangles are measured
            // relative to it.
            val commonParent = findCommonParent(sourcePlacement, destinationPlacement)
            if (commonParent == null) {
                logw(TAG, "transitionPlayerWithAnimation: no common parent for placements")
                doAttachToPlacement(destinationPlacement, player)
                return
            }
            // A placement whose view is gone makes viewOf throw, and the catch below then falls
            // back to an attach without animation.
            val destViewCoordinates = Rect().also { r -> viewOf(destinationPlacement).getDrawingRectRelative(r, commonParent) }

            // An animation is already running, so it is retargeted instead of started again. The
            // player is not detached a second time.
            placementTransitionAnimator?.let {
                log(TAG, "placement changed while animating to $destViewCoordinates")
                //take the player view and overlay on the common parent
                (player as? PlayerWrapperView)?.let { v -> commonParent.overlay.add(v) }
                //update the destination coordinates
                it.updateDestinationPlacement(destinationPlacement, commonParent)
                return
            }
            // The player is taken out of its placement without scheduling a release, because
            // doOnEnd attaches it again.
            detachFromPlacement(scheduleRelease = false)
            (player as? PlayerWrapperView)?.let {
                val rect = Rect()
                // Adding the player to the common parent's overlay draws it above the children
                // there, so it can cross from one placement to the other.
                commonParent.overlay.add(it)
                commonParent.getDrawingRect(rect)
            }

            // Both rectangles are in common-parent coordinates, and the animation runs from the
            // source rectangle toward the destination placement.
            val startValues = Rect().also { r -> viewOf(sourcePlacement).getDrawingRectRelative(r, commonParent) }
            val endValues = Rect().also { r -> viewOf(destinationPlacement).getDrawingRectRelative(r, commonParent) }
            placementTransitionAnimator?.cancel()
            val postOrMetro = 5
            // The animation duration comes from the SDK config.
            placementTransitionAnimator = PlacementTransitionAnimator(
                sourceRect = startValues,
                destPlacement = destinationPlacement,
                rootView = commonParent,
                destUpdateDelta = postOrMetro,
                viewOf = ::viewOf,
                duration = sdkConfigProvider.config.value.transitionAnimationDurationMilli
            ).apply {
                // On each frame the player is moved to the animated rectangle, and the web player
                // is resized to its width and height.
                doOnUpdate {
                    log(TAG, "animation update $it")
                    player.layout(it.left, it.top, it.right, it.bottom)
                    player.requestWebPlayerResize(it.width().getAsWidth(), it.height().getAsHeight())
                }
                // When the animation ends, the player is really attached to the destination
                // placement. The animator is cleared so the next move starts a new one.
                doOnEnd {
                    log(TAG, "animation ended")
                    doAttachToPlacement(destPlacement, player)
                    placementTransitionAnimator = null
                }
                log(TAG, "start values: $startValues")
                log(TAG, "end values: $endValues")
                start()
            }
            // The destination is published as attached right away, so a repeated attachToPlacement
            // to it returns early while the animation runs.
            _attachedToPlacement.value = destinationPlacement
        } catch (it: Throwable) {
            loge(TAG, "failed to animate placement transition: ${it.message}")
            doAttachToPlacement(destinationPlacement, player)
        }
    }

    @Suppress("unused")
    private fun transitionPlayerWithAnimation2(player: PlayerWrapper, sourcePlacement: PlayerPlacement, destinationPlacement: PlayerPlacement) {
        val commonParent = findCommonParent(sourcePlacement, destinationPlacement)!!

        //PREPARE THE VIEWS STATE.
        (player as? PlayerWrapperView)?.let { commonParent.overlay.add(it) }
        val scene = Scene(commonParent)
        scene.setEnterAction {
            log(TAG, "scene enter action")
            doAttachToPlacement(placementView = destinationPlacement, view = player)
        }
        scene.setExitAction {
            log(TAG, "scene enter action")
        }

        (player as? PlayerWrapperView)?.let { pv ->
            val transition = TransitionSet().apply {
                addTransition(ChangeBounds())
                addTransition(ChangeTransform())
                addTransition(ChangeScroll())
                addTarget(pv)
            }
            TransitionManager.go(scene, transition)
        }
    }

    /**
     * The view that shows [placement] (placements are logic objects; their views are found by id).
     */
    private fun viewOf(placement: PlayerPlacement): View =
        placementsProvider.getPlacementView(placement.placementId) ?: error("no view for placement ${placement.who}")

    /**
     * The result is the first group in placement1's parent list that also appears in placement2's
     * list. If there is none, it is the last group of placement1's list, or null when that list is
     * empty, so a non-null result does not prove that the two placements share that group.
     */
    private fun findCommonParent(placement1: PlayerPlacement, placement2: PlayerPlacement): ViewGroup? {
        val placement1Parents = getParentGroups(viewOf(placement1))
        val placement2Parents = getParentGroups(viewOf(placement2))
        log(TAG, "placement1 (${placement1.who}) parents: ${placement1Parents.map { "${it::class.simpleName}(${it.hashCode()})" }}")
        log(TAG, "placement2 (${placement2.who}) parents: ${placement2Parents.map { "${it::class.simpleName}(${it.hashCode()})" }}")


        placement1Parents.forEach {
            if (placement2Parents.contains(it)) {
                log(TAG, "returning common parent ${it::class.simpleName}(${it.hashCode()})")
                return it
            }
        }
        log(TAG, "returning placement 1 parent ${placement1Parents.lastOrNull()}")
        return placement1Parents.lastOrNull()
    }

    /**
     * This does nothing when a player view already exists, so it creates at most one view until
     * releasePlayer clears it.
     */
    internal fun createPlayerViewIfNeeded(placementView: PlayerPlacement, adPlayerPlacementView: AdPlayerPlacementView) {
        if (playerView == null) {
            // Example: a measuredWidth of 1080 px at scale 2.75 gives 392.7, rounded to 393. The
            // 9:16 ratio then gives a height of round(393 × 0.5625) = 221; it is taken in pixels
            // and scaled the same way, so the display cap in pixels holds.
            val widthPx = (adPlayerPlacementView.measuredWidth / deviceInformationResolver.displayData.scale).roundToInt().getAsWidth()
            val heightPx = getPlayerHeightForWidth(adPlayerPlacementView.measuredWidth.getAsWidth(), placementView.type).value / deviceInformationResolver.displayData.scale
            val displayData = PlayerDisplayData(widthPx.value, heightPx.roundToInt())
            log(TAG, "createPlayerViewIfNeeded() called with: displayData = $displayData")
            val wrapper = playerViewProvider.createPlayerView(contextProvider.context, this, displayData)
            performanceRecorder.traceTag(tagId).event(TagEvent.PlayerCreated())
            // The literal "null" is used when the tag has no label.
            wrapper.label = label ?: "null"
            wrapper.transitionName = tagId.id
            // Any observers left from an earlier view are cancelled before new ones start on the
            // new wrapper.
            playerViewEventsObserving?.cancel()
            playerViewEventsObserving = coroutineScope.launch {
                playerViewEventsObserver(wrapper, this@PlayerTagImpl)
            }
            playerStateObserving?.cancel()
            playerStateObserving = coroutineScope.launch {
                playerStateObserver(wrapper, this@PlayerTagImpl)
            }
            // playerView must be set before notifyTagAvailable, which returns early without it.
            playerView = wrapper
            notifyTagAvailable()
            analytics.onAnalyticsEvent(AnalyticsEvent.PlayerCreated(this, SystemClock.elapsedRealtime() - tagCreatedRealTimeMilli))
        }
    }

    /**
     * Only one release timer exists at a time, so a new detach restarts the countdown.
     */
    private fun schedulePlayerRelease(delay: Long) {
        log(TAG, "schedulePlayerRelease() called with: delay = $delay")
        viewReleaseTimer?.cancel()
        viewReleaseTimer = coroutineScope.launch {
            viewReleaseCountdown(delay, this@PlayerTagImpl)
        }
    }

    /**
     * This can be called more than once. When playerView is already null, only the internal state
     * is cleared.
     */
    internal fun releasePlayer() {
        log(TAG, "releasePlayer() called")
        // The detach is posted to uiScope, and the player is released and playerView cleared right
        // away without waiting for it; so the posted detach takes the released player out of its
        // placement itself.
        if (attachedToPlacement.value != null) {
            val player = playerView
            uiScope.launch {
                player?.detachFromParent()
                // By the time this runs, playerView is normally already null, so
                // detachFromPlacement skips its reporting and release scheduling and only clears
                // the attached placement.
                detachFromPlacement()
            }
        }
        playerView?.releasePlayer()
        // The release is reported with the configured retention time and the player's lifetime
        // since its createdRealTimeMilli.
        playerView?.let { analytics.onAnalyticsEvent(AnalyticsEvent.PlayerReleased(this, sdkConfigProvider.config.value.playerViewRetentionTimeMilli, SystemClock.elapsedRealtime() - it.createdRealTimeMilli)) }
        _internalPlayerState.value = null
        // With playerView null, the next createPlayerViewIfNeeded builds a new view.
        playerView = null
    }

    /**
     * The placement height is the player height plus the playlist height. Without a player view
     * the playlist part is built from 0.
     */
    override fun getPlacementHeightForWidth(width: Width, type: PlacementType): Height {
        return getPlayerHeightForWidth(width, type) + getPlaylistHeight(width)
    }

    /**
     * The cap is the display height minus the playlist height, as given by getPx. For example, a
     * width of 1080 gives 607.5, which roundToInt makes 608, unless the cap is lower.
     */
    override fun getPlayerHeightForWidth(width: Width, type: PlacementType): Height {
        val maxHeight = deviceInformationResolver.displayData.heightPx - getPlaylistHeight(width).getPx()
        return (width.value * aspectRatio).roundToInt().coerceAtMost(maxHeight).getAsHeight()
    }

    /**
     * This is 0 when no player view exists.
     */
    private fun getPlaylistHeight(width: Width): Height = (playerView?.getPlaylistHeight(width) ?: 0).getAsHeight()


    override fun toString(): String {
        return "AdPlayerTag(initData=$initData)"
    }

    /**
     * Both visibility calls do nothing without a player view.
     */
    override fun showPlayer() {
        playerView?.setVisible()
    }

    override fun hidePlayer() {
        playerView?.setInvisible()
    }

    /**
     * Only the flow changes here. The playing state's volume follows at the next
     * playerToPlayingState call, which reads adMutedState.
     */
    override fun setAdMuted(muted: Boolean) {
        _adMutedState.value = muted
    }

    override fun setContentVolume(volume: Float) {
        _contentVolumeState.value = volume
    }

    /**
     * Ad states take their volume from the ad mute flag (0 or 1) and keep the current skippable
     * flag. Content, Stopped and null states use the content volume and are never skippable.
     * Detached is mapped through its previous state. displayMode is read at call time, so the
     * attached placement must be updated first.
     */
    internal fun playerToPlayingState(playerState: PlayerState?): AdPlayerPlayingState {
        // For example, Paused.Ad with the ad unmuted gives NotPlaying with volume 1 and isAd true.
        // InBetweenAds always gives volume 0.
        return when (playerState) {
            is PlayerState.Playing.Ad -> AdPlayerPlayingState.Playing(
                    volume = if (adMutedState.value) 0f else 1f,
                    isAd = true,
                    wasSkipped = wasSkipped(playerState),
                    isSkippable = playingState.value.isSkippable,
                    displayMode = displayMode
            )

            is PlayerState.Playing.Content -> AdPlayerPlayingState.Playing(
                    volume = contentVolumeState.value,
                    isAd = false,
                    isSkippable = false,
                    displayMode = displayMode
            )

            is PlayerState.Paused.Ad -> AdPlayerPlayingState.NotPlaying(
                    volume = if (adMutedState.value) 0f else 1f,
                    isAd = true,
                    isSkippable = playingState.value.isSkippable,
                    wasSkipped = wasSkipped(playerState),
                    displayMode = displayMode
            )
            is PlayerState.Paused.Content -> AdPlayerPlayingState.NotPlaying(
                    volume = contentVolumeState.value,
                    isAd = false,
                    isSkippable = false,
                    displayMode = displayMode
            )
            is PlayerState.Detached -> playerToPlayingState(playerState.prevState)
            is PlayerState.Stopped -> AdPlayerPlayingState.NotPlaying(
                    volume = contentVolumeState.value,
                    isAd = false,
                    isSkippable = false,
                    displayMode = displayMode
            )
            is PlayerState.Initial -> AdPlayerPlayingState.Initial()

            is PlayerState.InBetweenAds -> AdPlayerPlayingState.NotPlaying(
                    volume = 0f,
                    isAd = true,
                    wasSkipped = wasSkipped(playerState),
                    isSkippable = playingState.value.isSkippable,
                    displayMode = displayMode
            )

            // With no player state, the result looks like paused content.
            null -> AdPlayerPlayingState.NotPlaying(
                    volume = contentVolumeState.value,
                    isAd = false,
                    isSkippable = false,
                    displayMode = displayMode
            )
        }
    }

    /**
     * Only the Playing.Ad and Paused.Ad states carry a skip flag, so every other state gives
     * false.
     */
    private fun wasSkipped(it: PlayerState): Boolean {
        return when {
            it is PlayerState.Paused.Ad && it.wasSkipped -> true
            it is PlayerState.Playing.Ad && it.wasSkipped -> true
            else -> false
        }
    }

    /**
     * All three conditions must hold: playlists enabled in the SDK config, a playlist object in
     * the player config, and a cms id in its content object.
     */
    internal fun isPlaylistTag(): Boolean {
        return sdkConfigProvider.config.value.enablePlaylist && playerConfig.objPlaylist != null
                && playerConfig.objContent?.cmsId != null
    }

    /**
     * This returns false for each of the three placement types. The when has no else branch, so
     * adding a new type requires a branch here.
     */
    override fun shouldShowCloseButton(placementType: PlacementType) : Boolean{
       return when (placementType) {
            is PlacementType.Floating -> false
            is PlacementType.Inread -> false
            is PlacementType.Fullscreen -> false
        }
    }
    /**
     * The configured floating close button size is scaled with the current display data.
     */
    override fun getCloseButtonSize(config: SdkConfig, displayData: DisplayData): Int {
        val size = config.floatingCloseButtonSize
        return displayData.getScaled(size)
    }

    /**
     * The GUI state is refreshed after the resize request, so the controls match the current
     * placement.
     */
    override fun requestPlayerLayout() {
        playerView?.requestWebPlayerResize()
        //Sync player GUI state with the current visual environment
        refreshPlayerGuiState()
    }

    internal fun refreshPlayerGuiState() {
        val placementType = attachedToPlacement.value
        // Without a placement, every control is shown and fullscreen follows the config flag for
        // non-outstream tags. With a placement, each control follows the placement's allowed GUI
        // state, and fullscreen also needs the config flag and a non-outstream tag.
        _playerGuiState.value = if(placementType != null) PlayerGuiState(
            showSkipAndCountdown = placementType.allowedGuiState.showSkip,
            showSound = placementType.allowedGuiState.showSound,
            showPlayPause = placementType.allowedGuiState.showPlay,
            showFullscreen = placementType.allowedGuiState.showFullscreen && sdkConfigProvider.config.value.enableFullscreen &&
                    type != PlayerType.OUTSTREAM) else PlayerGuiState(true, true, true, sdkConfigProvider.config.value.enableFullscreen &&
                    type != PlayerType.OUTSTREAM)
    }
}
