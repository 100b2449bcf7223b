/*
 * Defines the player view that tags move between placements, and its web implementation.
 * PlayerWrapperView hosts a PlayerWebView, sends commands through PlaybackControls, and turns the
 * page's incoming messages into a PlayerState flow and an AdPlayerEvent stream. Coroutines on a
 * main-context scope tie it to its tag: shouldPlay, mute and volume become commands, the visible
 * percent of the attached placement goes to the page, and native requests go to a native ads
 * presenter. detachFromParent and onAttachedToPlacement bracket each move between placements.
 * releasePlayer cancels the scope, after which nothing more is collected.
 */
package com.syritia.adplayer.player

import android.content.Context
import android.os.SystemClock
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.syritia.adplayer.placements.AdPlayerPlacementView
import com.syritia.adplayer.player.native_.NativeAdsPresenterFactory
import com.syritia.adplayer.player.playlist.PlaylistView
import com.syritia.adplayer.player.web.PlayerWebView
import com.syritia.adplayer.tags.AdPlayerEvent
import com.syritia.adplayer.tags.PlayerTagImpl
import com.syritia.adplayer.utils.MutableSharedFlowConfigured
import com.syritia.adplayer.viewmodel.AdPlayerPlaylistViewModelImpl
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.player.Height
import com.syritia.adplayermp.player.PlayerDisplayData
import com.syritia.adplayermp.player.Width
import com.syritia.adplayermp.player.asWidth
import com.syritia.adplayermp.player.playlist.PlaylistDataManager
import com.syritia.adplayermp.player.web.JsNativeIncoming
import com.syritia.adplayermp.player.web.JsPlayerContentId
import com.syritia.adplayermp.player.web.JsPlayerIncoming
import com.syritia.adplayermp.utils.CoroutineContextProvider
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * A tag's player, as its tag and its placements handle it: a view that moves between placements.
 */
internal abstract class PlayerWrapper(context: Context) : FrameLayout(context) {
    abstract val state: StateFlow<PlayerState>
    abstract val events: Flow<AdPlayerEvent>
    abstract var label: String
    /**
     * Read from the monotonic clock at construction, so wall-clock changes do not affect it and
     * time asleep still counts.
     */
    val createdRealTimeMilli: Long = SystemClock.elapsedRealtime()

    abstract fun releasePlayer()
    abstract fun setFullscreen(fullscreen: Boolean)
    abstract fun skipAd()
    abstract fun nextContent()
    abstract fun prevContent()
    abstract fun setContentByIndex(index: Int)
    abstract fun addXSec()
    abstract fun reduceXSec()
    abstract fun requestWebPlayerResize(width: Width, height: Height)
    abstract fun requestWebPlayerResize()
    abstract fun getPlaylistHeight(width: Width): Int

    fun hasParent(): Boolean = parent != null

    /** Takes the player out of its placement; false when it was in none. */
    abstract fun detachFromParent(): Boolean

    /** Called once a placement holds the player; the twin of [detachFromParent]. */
    abstract fun onAttachedToPlacement()

    fun setInvisible() {
        visibility = INVISIBLE
    }

    fun setVisible() {
        visibility = VISIBLE
    }
}

/**
 * The web player of a tag: its page in a [PlayerWebView], commanded through [PlaybackControls];
 * the page's callbacks make the player's state and events. It plays while its tag is the one to
 * play, follows the tag's mute and volume, and the page hears how much of the tag's placement
 * shows. A tag whose player config has a playlist gets a [PlaylistView] under the page, shown while
 * the tag shows its playlist (as the SDK config allows, when the player is placed or the config
 * comes); a click on an item plays that content.
 */
internal class PlayerWrapperView(
    context: Context,
    private val tag: PlayerTagImpl,
    displayData: PlayerDisplayData
) : PlayerWrapper(context) {
    private val coroutineContextProvider: CoroutineContextProvider by lock.lock.withLock {
        di.inject(CoroutineContextProvider::class)
    }
    /**
     * Runs on the injected main context. releasePlayer cancels it, which stops every collector
     * launched in init.
     */
    private val uiScope = CoroutineScope(coroutineContextProvider.main)
    private val webView = PlayerWebView(context, tag.script, tag.id, displayData)
    private val controls = PlaybackControls(webView)
    private val _state = MutableStateFlow<PlayerState>(PlayerState.Initial())
    override val state: StateFlow<PlayerState> = _state
    private val _events = MutableSharedFlowConfigured<AdPlayerEvent>()
    override val events: Flow<AdPlayerEvent> = _events
    /**
     * Setting the label also passes it to the web view, so both report under the same name.
     */
    override var label: String = "null"
        set(value) {
            field = value
            webView.label = value
        }
    /**
     * Remembers a skip so that later AdPlaying or AdPaused states carry wasSkipped. For example,
     * Skip followed by AdPlaying gives Playing.Ad(true) until a Play event clears the mark.
     */
    private var adSkipped = false
    /**
     * Owns the playlist view model; releasePlayer clears this store.
     */
    private val playlistViewModels = ViewModelStore()
    /**
     * A playlist view exists only when the player config has both a content cmsId and a playlist
     * object. Otherwise it is null, and every playlist step below is skipped.
     */
    private val playlistView = tag.playerConfig.objContent?.cmsId?.takeIf { tag.playerConfig.objPlaylist != null }?.let { cmsId ->
        val viewModel = ViewModelProvider(playlistViewModels, ViewModelProvider.NewInstanceFactory())[AdPlayerPlaylistViewModelImpl::class.java]
        viewModel.setTagId(tag.tagId)
        PlaylistView(context, cmsId, tag.playlistBackgroundColor, tag.playlistHighlightColor, viewModel::onItemClicked)
    }
    /**
     * Looked up with the cmsId as the DI key; it is null when there is no cmsId.
     */
    private val playlistDataManager = tag.playerConfig.objContent?.cmsId?.let { lock.lock { di.getOrNull(PlaylistDataManager::class, it) } }

    init {
        // The page fills the wrapper. A playlist, added after it, sits on top at the bottom with
        // height 0 until layoutPlaylist sizes it.
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        playlistView?.let { playlist ->
            addView(playlist, LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM))
            uiScope.launch {
                // Each showPlaylist change shows or hides the playlist, lays it out again at the
                // current width, and tells the tag the player size changed.
                tag.showPlaylist.collect { if (it) playlist.show() else playlist.hide(); layoutPlaylist(width); tag.onPlayerSizeChanged() }
            }
        }
        uiScope.launch {
            // collectLatest drops the old placement's exposure collection when the tag moves. As a
            // result, only the current placement's visible percent reaches the page, and only when
            // it changes. A null placement sends nothing.
            tag.attachedToPlacement.collectLatest { placement ->
                placement?.exposure?.map { it.visiblePercent.value }?.distinctUntilChanged()?.collect { controls.onNewExposure(it) }
            }
        }
        uiScope.launch { webView.playerJsBridge.events.collect { onPageEvent(it) } }
        // Follows the tag's choice of the playing tag: true resumes the page and false pauses it.
        uiScope.launch { tag.shouldPlay.collect { if (it) controls.resume() else controls.pause() } }
        uiScope.launch { tag.adMutedState.collect { if (it) controls.mute() else controls.unmute() } }
        uiScope.launch { tag.contentVolumeState.collect { controls.setVolume(it) } }
        uiScope.launch { webView.nativeJsBridge.events.collect { onNativeRequest(it) } }
    }

    /** The page's initAd sets a new native ads presenter on its bridge; its other requests go to it. */
    private fun onNativeRequest(request: JsNativeIncoming) {
        val bridge = webView.nativeJsBridge
        // Any request other than InitAd goes to the current presenter; with no presenter yet, the
        // request is dropped.
        if (request !is JsNativeIncoming.InitAd) return bridge.nativeVideoPlayer?.onRequest(request) ?: Unit
        // A new InitAd releases the previous presenter before making a new one, so each bridge
        // holds at most one. The presenter's fullscreen callback becomes a
        // FullScreenToggleRequested event.
        bridge.nativeVideoPlayer?.release()
        bridge.nativeVideoPlayer = lock.lock.withLock { di.get(NativeAdsPresenterFactory::class) }
            .create(this, bridge, request, tag.playerGuiState) { _events.tryEmit(AdPlayerEvent.FullScreenToggleRequested()) }
    }

    private fun onPageEvent(event: JsPlayerIncoming) {
        // Computed before this event changes the state, so Mute and Unmute are treated as ad or
        // content by the state the player had when they arrived.
        val isAd = state.value is PlayerState.Playing.Ad || state.value is PlayerState.Paused.Ad
        when (event) {
            is JsPlayerIncoming.AdPlaying -> {
                _state.value = PlayerState.Playing.Ad(adSkipped)
                _events.tryEmit(AdPlayerEvent.AdPlaying())
            }
            is JsPlayerIncoming.AdPaused -> {
                _state.value = PlayerState.Paused.Ad(adSkipped)
                _events.tryEmit(AdPlayerEvent.AdPaused())
            }
            is JsPlayerIncoming.Play -> {
                // Play only clears the skip mark; the state changes when AdPlaying arrives.
                adSkipped = false
                _events.tryEmit(AdPlayerEvent.AdVideoStart())
            }
            is JsPlayerIncoming.Play100 -> {
                // Both a completed ad and a skipped one move to InBetweenAds; only Skip sets the
                // mark.
                _state.value = PlayerState.InBetweenAds()
                _events.tryEmit(AdPlayerEvent.AdVideoComplete())
            }
            is JsPlayerIncoming.Skip -> {
                adSkipped = true
                _state.value = PlayerState.InBetweenAds()
                _events.tryEmit(AdPlayerEvent.AdSkipped(true))
            }
            is JsPlayerIncoming.SkipAvailable -> _events.tryEmit(AdPlayerEvent.AdSkippableStateChange())
            is JsPlayerIncoming.ClickThrough -> _events.tryEmit(AdPlayerEvent.AdClicked())
            is JsPlayerIncoming.AdError -> _events.tryEmit(AdPlayerEvent.AdError(event.message))
            is JsPlayerIncoming.Error -> _events.tryEmit(AdPlayerEvent.Error(event.message))
            is JsPlayerIncoming.ContentStarted -> _events.tryEmit(AdPlayerEvent.ContentVideoStart())
            is JsPlayerIncoming.ContentPlaying -> {
                _state.value = PlayerState.Playing.Content()
                _events.tryEmit(AdPlayerEvent.ContentPlaying())
                // Tells the playlist data manager which content plays, when the page names it and
                // a manager exists.
                event.content?.let { playlistDataManager?.onPlayingContentChanged(JsPlayerContentId(it)) }
            }
            is JsPlayerIncoming.ContentPaused -> {
                _state.value = PlayerState.Paused.Content()
                _events.tryEmit(AdPlayerEvent.ContentPaused())
            }
            is JsPlayerIncoming.ContentPlay100 -> _events.tryEmit(AdPlayerEvent.ContentVideoComplete())
            is JsPlayerIncoming.Mute -> _events.tryEmit(
                if (isAd) AdPlayerEvent.AdVolumeChange(0f, true) else AdPlayerEvent.ContentVolumeChange(0f, true))
            is JsPlayerIncoming.Unmute -> (event.volume ?: 1f).let {
                // An Unmute without a volume reports full volume 1. For example, Unmute during
                // Paused.Ad gives AdVolumeChange(1f, true).
                _events.tryEmit(if (isAd) AdPlayerEvent.AdVolumeChange(it, true) else AdPlayerEvent.ContentVolumeChange(it, true))
            }
            is JsPlayerIncoming.AdVolumeChanged -> _events.tryEmit(AdPlayerEvent.AdVolumeChange((event.level ?: 0.0).toFloat()))
            is JsPlayerIncoming.ContentVolumeChanged ->
                _events.tryEmit(AdPlayerEvent.ContentVolumeChange((event.level ?: 0.0).toFloat()))
            is JsPlayerIncoming.FullScreenRequest -> _events.tryEmit(AdPlayerEvent.FullScreenToggleRequested())
            is JsPlayerIncoming.Close -> _events.tryEmit(AdPlayerEvent.Closed(true))
            is JsPlayerIncoming.ContentNextClicked -> nextContent()
            is JsPlayerIncoming.ContentPrevClicked -> prevContent()
            is JsPlayerIncoming.NetFilter -> event.netFilterJson?.let { webView.onNetFilter(it) }
            else -> Unit
        }
    }

    /**
     * The native presenter and controls are released first. Then the state becomes Stopped, and
     * the scope is cancelled so no collector reacts after teardown.
     */
    override fun releasePlayer() {
        webView.nativeJsBridge.nativeVideoPlayer?.release()
        controls.close()
        controls.release()
        _state.value = PlayerState.Stopped()
        uiScope.cancel()
        playlistViewModels.clear()
        // the page's own teardown, posted after the page's last commands (a detached view runs no post)
        if (webView.isAttachedToWindow) webView.releasePlayer() else webView.destroy()
    }

    /**
     * The flag is not used; the page is simply told to resize.
     */
    override fun setFullscreen(fullscreen: Boolean) {
        controls.resize()
    }

    override fun skipAd() = controls.skipAd()

    override fun nextContent() = controls.nextContent()

    override fun prevContent() = controls.prevContent()

    override fun setContentByIndex(index: Int) = controls.setContentByIndex(index)

    override fun addXSec() = controls.addXSec()

    override fun reduceXSec() = controls.reduceXSec()

    override fun requestWebPlayerResize(width: Width, height: Height) = controls.setSize(width.value, height.value)

    override fun requestWebPlayerResize() = controls.resize()

    /**
     * Zero while the tag hides its playlist or has none; otherwise, the playlist view's height at
     * that width.
     */
    override fun getPlaylistHeight(width: Width): Int =
        if (tag.showPlaylist.value) playlistView?.getPlaylistHeight(width.value) ?: 0 else 0

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        layoutPlaylist(w)
    }

    /** The shown playlist takes its height at the bottom, the page the rest. */
    private fun layoutPlaylist(width: Int) {
        // The height is computed now and applied in a post. The page gets a bottom margin of the
        // same height, so the two do not overlap. For example, a playlist 300 tall gives the page
        // a bottom margin of 300.
        val playlist = playlistView ?: return
        val height = getPlaylistHeight(width.asWidth)
        post {
            playlist.updateLayoutParams { this.height = height }
            webView.updateLayoutParams<LayoutParams> { bottomMargin = height }
        }
        playlist.resizePlaylist(width)
    }

    override fun detachFromParent(): Boolean {
        // When the player is not in a view group there is nothing to detach, and it returns false.
        val parentGroup = parent as? ViewGroup ?: return false
        parentGroup.removeView(this)
        (parentGroup as? AdPlayerPlacementView)?.onPlayerDetached(this)
        // A stopped player stays Stopped. Any other state is wrapped with the state it left; for
        // example, Playing.Content becomes Detached(Playing.Content).
        if (state.value !is PlayerState.Stopped) {
            _state.value = PlayerState.Detached(state.value)
        }
        controls.onExternalDetach()
        return true
    }

    /**
     * Pairs with the onExternalDetach call in detachFromParent.
     */
    override fun onAttachedToPlacement() = controls.onExternalAttach()
}
