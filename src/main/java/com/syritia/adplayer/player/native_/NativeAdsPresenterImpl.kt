/*
 * Plays a page's native ad through IMA and reports back to the page. Construction adds the video
 * view and the controls to the container, starts collectors on uiScope, and asks the resolver for
 * the tag. A loaded ads manager then turns its state and events into messages to the page. The
 * player's own state drives the IMA callbacks registered through videoAdPlayer. Page requests and
 * control touches go to the ads manager, and volume goes straight to the player. release undoes
 * all of this, and cancelling uiScope stops every collector and the progress loop together.
 */
package com.syritia.adplayer.player.native_

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.syritia.adplayer.player.native_.ima.ImaAdsManagerEvent
import com.syritia.adplayer.player.native_.ima.ImaAdsManagerState
import com.syritia.adplayer.player.native_.ima.ImaAdsManagerWrapper
import com.syritia.adplayer.player.native_.ima.NativePlayerAdsResolversFactory
import com.syritia.adplayer.player.web.NativeJsBridge
import com.syritia.adplayer.player.web.NativePlayerState
import com.syritia.adplayer.tags.PlayerGuiState
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.player.web.JsNativeIncoming
import com.syritia.adplayermp.player.web.JsNativeOutgoing
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayermp.utils.onFailure
import com.syritia.adplayermp.utils.onSuccess
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.StateFlow

/**
 * Plays the ad of the page's initAd natively: IMA resolves its tag and plays the ad in a
 * [TexturePlayer] under [SimplePlayerControls], both put over the web player in [container]; the
 * ad's state and progress go back to the page through [bridge]. The ad ending (or failing) takes
 * them off again.
 */
internal class NativeAdsPresenterImpl(
    private val container: ViewGroup,
    private val bridge: NativeJsBridge,
    request: JsNativeIncoming.InitAd,
    guiState: StateFlow<PlayerGuiState>,
    private val onFullscreenToggle: () -> Unit,
) : NativeAdsPresenter, SimplePlayerControls.PlaybackControlCallback {
    private val TAG = NativeAdsPresenterImpl::class.simpleName.toString()
    /**
     * Injected under the DI lock on first use, which comes during construction when uiScope is
     * built just below.
     */
    private val coroutineContextProvider: CoroutineContextProvider by lock.lock.withLock {
        di.inject(CoroutineContextProvider::class)
    }
    /**
     * All collectors and the progress loop run in this scope on the provider's main context, and
     * release cancels it.
     */
    private val uiScope = CoroutineScope(coroutineContextProvider.main)
    private val contextId = request.contextId
    private val player = TexturePlayer(container.context)
    private val controls = SimplePlayerControls(container.context, guiState.value)
    /**
     * Callbacks can be added or removed while forEach walks them; a copy-on-write list iterates
     * over a snapshot, so that doesn't throw.
     */
    private val callbacks = CopyOnWriteArrayList<VideoAdPlayer.VideoAdPlayerCallback>()
    /**
     * Set by IMA's loadAd; until then onPlayerState and setVolume report nothing to the callbacks.
     */
    private var adMediaInfo: AdMediaInfo? = null
    private var progressJob: Job? = null
    /**
     * The player's last state, kept so that a Playing after a Paused is reported as a resume
     * rather than a play.
     */
    private var playerState: NativePlayerState = NativePlayerState.Idle
    /**
     * Set when the ad loads and cleared by release; a null here means the page's requests get an
     * error and the getters give 0.
     */
    @Volatile private var adsManager: ImaAdsManagerWrapper? = null
    @Volatile private var volume = 1f
    /**
     * The last non-zero volume, so that unmuting restores it: 0.4, then mute, then unmute gives
     * 0.4 again.
     */
    private var unmutedVolume = 1f

    /** The ad as IMA plays it: on the TexturePlayer, reporting its state and progress to IMA. */
    private val videoAdPlayer = object : VideoAdPlayer {
        // The media's url goes to the player, and the info is kept because every callback below
        // needs it.
        override fun loadAd(info: AdMediaInfo, podInfo: AdPodInfo) {
            adMediaInfo = info
            player.setVideoPath(info.url)
        }

        override fun playAd(info: AdMediaInfo) = player.start()
        override fun pauseAd(info: AdMediaInfo) = player.pause()
        override fun stopAd(info: AdMediaInfo) = player.stopPlayback()
        override fun release() = player.releaseResources()
        override fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) { callbacks += callback }
        override fun removeCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) { callbacks -= callback }
        // IMA gets the volume as a percentage: 0.4 gives 40.
        override fun getVolume(): Int = (volume * 100).toInt()
        // Until the player knows a positive duration, IMA gets VIDEO_TIME_NOT_READY; after that it
        // gets position and duration, e.g. 5000 of 15000 ms.
        override fun getAdProgress(): VideoProgressUpdate =
            if (player.duration <= 0) VideoProgressUpdate.VIDEO_TIME_NOT_READY
            else VideoProgressUpdate(player.currentPosition.toLong(), player.duration.toLong())
    }
    /**
     * The resolver puts IMA's ad UI in the controls' ad container and plays through videoAdPlayer,
     * so it must be built after both.
     */
    private val resolver = lock.lock.withLock { di.get(NativePlayerAdsResolversFactory::class) }
        .create(container.context, controls.getAdContainer(), videoAdPlayer)

    /**
     * Once a SKIPPABLE_STATE_CHANGED event arrives this stays true; nothing in this class sets it
     * back.
     */
    @Volatile override var skippableState = false
        private set
    override val adVolume: Double get() = volume.toDouble()
    override val adWidth: Int get() = player.width
    override val adHeight: Int get() = player.height
    /**
     * IMA's milliseconds as seconds: 7500 ms remaining gives 7.5; with no ads manager it gives 0.
     */
    override val adRemainingTime: Float get() = (adsManager?.remainingTimeMilli ?: 0L) / 1000f
    override val duration: Long get() = adsManager?.durationMilli ?: 0L

    /**
     * The player is added first and the controls second, so the controls are drawn over the video.
     */
    init {
        container.addView(player, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        container.addView(controls, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        controls.setControlCallback(this)
        // Each GUI change repaints the controls with the current playing state and the volume
        // percentage.
        uiScope.launch { guiState.collect { controls.updateGuiState(it, playbackState(), videoAdPlayer.volume) } }
        uiScope.launch { player.state.collect { onPlayerState(it) } }
        // Success hands the ads manager on; failure tells the page and releases everything.
        resolver.resolve(request.tagUrl, request.loadTimeout) { result ->
            result.onSuccess { onAdLoaded(it) }.onFailure { onAdFailed(it) }
        }
    }

    private fun send(event: JsNativeOutgoing) = bridge.dispatchEventToJs(event)

    private fun playbackState() = if (playerState is NativePlayerState.Playing) PlaybackState.Playing else PlaybackState.NotPlaying

    /**
     * Keeps the manager for page requests and getters, then forwards its state and events through
     * collectors that release stops by cancelling uiScope.
     */
    private fun onAdLoaded(manager: ImaAdsManagerWrapper) {
        adsManager = manager
        uiScope.launch { manager.state.collect { onAdState(it) } }
        uiScope.launch { manager.events.collect { onAdEvent(it) } }
        send(JsNativeOutgoing.AdLoaded(contextId))
    }

    private fun onAdFailed(message: String?) {
        log(TAG, "onAdFailed() called with: message = $message")
        send(JsNativeOutgoing.Error(contextId, message))
        release()
    }

    private fun onAdState(state: ImaAdsManagerState) {
        when (state) {
            is ImaAdsManagerState.Loading -> Unit
            is ImaAdsManagerState.Playing -> send(JsNativeOutgoing.AdPlaying(contextId))
            is ImaAdsManagerState.Paused -> send(JsNativeOutgoing.AdPaused(contextId))
            is ImaAdsManagerState.Stopped -> {
                // A Stopped state ends this presenter: the page hears skipped or stopped, then
                // everything is released.
                send(if (state.isSkipped) JsNativeOutgoing.AdSkipped(contextId) else JsNativeOutgoing.AdStopped(contextId))
                release()
            }
        }
    }

    /**
     * An IMA error during play takes the same path as a load failure: an Error to the page, then
     * release. Of the other events only SKIPPABLE_STATE_CHANGED is used.
     */
    private fun onAdEvent(event: ImaAdsManagerEvent) {
        when (event) {
            is ImaAdsManagerEvent.Error -> onAdFailed(event.errorEvent.error.message)
            is ImaAdsManagerEvent.Impression -> send(JsNativeOutgoing.AdImpression(contextId))
            is ImaAdsManagerEvent.Progress ->
                send(JsNativeOutgoing.AdProgress(contextId, event.remainingTimeSec, event.currentTimeSec))
            is ImaAdsManagerEvent.Other -> if (event.adEvent.type == AdEventType.SKIPPABLE_STATE_CHANGED) {
                skippableState = true
                send(JsNativeOutgoing.SkippableStateChanged(contextId, true))
            }
        }
    }

    /** IMA hears what the TexturePlayer does; while it plays, its progress every 250 ms. */
    private fun onPlayerState(state: NativePlayerState) {
        // Read before playerState is overwritten, because it decides between resume and play
        // below.
        val wasPaused = playerState is NativePlayerState.Paused
        playerState = state
        controls.playStateChange(state is NativePlayerState.Playing)
        // Every state change stops the progress loop and only Playing starts a new one, so at most
        // one loop runs.
        progressJob?.cancel()
        // Before IMA's loadAd there is no media to report, but the controls above still follow the
        // state.
        val info = adMediaInfo ?: return
        when (state) {
            is NativePlayerState.Prepared -> callbacks.forEach { it.onLoaded(info) }
            is NativePlayerState.Playing -> {
                // E.g. Paused then Playing calls onResume, while Prepared then Playing calls
                // onPlay.
                callbacks.forEach { if (wasPaused) it.onResume(info) else it.onPlay(info) }
                // Every 250 ms while playing, IMA gets the progress and the seek bar moves; the
                // next state change or release ends the loop.
                progressJob = uiScope.launch {
                    while (isActive) {
                        val progress = videoAdPlayer.adProgress
                        callbacks.forEach { it.onAdProgress(info, progress) }
                        controls.seekChange(player.currentPosition, player.duration)
                        delay(250)
                    }
                }
            }
            is NativePlayerState.Paused -> callbacks.forEach { it.onPause(info) }
            is NativePlayerState.PlaybackCompleted -> callbacks.forEach { it.onEnded(info) }
            is NativePlayerState.Error -> callbacks.forEach { it.onError(info) }
            else -> Unit
        }
    }

    override fun onRequest(request: JsNativeIncoming) {
        log(TAG, "onRequest() called with: request = $request")
        // Volume works with no ad loaded. Every other request needs the ads manager; without one
        // the page gets an Error naming the request, e.g. "StartAd: no ad loaded".
        if (request is JsNativeIncoming.SetAdVolume) return setVolume(request.volume)
        val manager = adsManager
            ?: return send(JsNativeOutgoing.Error(contextId, "${request::class.simpleName}: no ad loaded"))
        when (request) {
            is JsNativeIncoming.StartAd -> manager.start()
            is JsNativeIncoming.PauseAd -> manager.pause()
            is JsNativeIncoming.ResumeAd -> manager.resume()
            is JsNativeIncoming.StopAd -> manager.stop()
            else -> Unit
        }
    }

    /**
     * Sets the player's volume and the mute icon, and tells IMA the new percentage; 0 mutes
     * without losing the level to return to.
     */
    private fun setVolume(volume: Float) {
        this.volume = volume
        if (volume > 0f) unmutedVolume = volume
        player.setVolume(volume)
        controls.muteStateChange(volume == 0f)
        adMediaInfo?.let { info -> callbacks.forEach { it.onVolumeChanged(info, videoAdPlayer.volume) } }
    }

    /**
     * The controls' mute button: unmuting restores the last non-zero volume, or 1 if none was set.
     */
    override fun muteStateChange(muted: Boolean) = setVolume(if (muted) 0f else unmutedVolume)

    /**
     * Play and pause from the controls go through the ads manager, not straight to the player;
     * with no ad loaded they do nothing.
     */
    override fun playStateChange(playing: Boolean) {
        if (playing) adsManager?.resume() else adsManager?.pause()
    }

    /** The seek bar only shows the ad's progress. */
    override fun seekChange(position: Int, duration: Int) = Unit

    override fun onFullscreenClicked() = onFullscreenToggle()

    /**
     * The ads manager is destroyed and the resolver released before the scope is cancelled, then
     * the player's resources are freed and both views come off the container. After this,
     * remaining time and duration read 0.
     */
    override fun release() {
        log(TAG, "release() called")
        adsManager?.destroy()
        adsManager = null
        resolver.release()
        uiScope.cancel()
        player.releaseResources()
        container.removeView(player)
        container.removeView(controls)
    }
}
