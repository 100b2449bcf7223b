/*
 * Routes each player event into the tag's state: volume events update the mute or content-volume
 * state and the playing-state volume, skip and completion mark the ad muted, playing events
 * refresh GUI state, and unmatched events are re-emitted; then the event is recorded and sent to
 * analytics.
 */
package com.syritia.adplayer.tags

import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import kotlinx.coroutines.launch

internal
suspend fun PlayerTagImpl.onPlayerEvent(event: AdPlayerEvent) {
    when (event) {
        is AdPlayerEvent.FullScreenToggleRequested -> {
            // Full-screen handling is launched on uiScope without waiting, and toggleFullScreen
            // then runs in this coroutine.
            uiScope.launch { handleFullScreenToggleRequested(event) }
            loge(TAG, "FullScreenToggleRequested event received")
            toggleFullScreen()
        }
        is AdPlayerEvent.Closed -> {
            close()
        }
        is AdPlayerEvent.AdVolumeChange -> {
            log(TAG, "createPlayerViewIfNeeded: AdVolumeChange: adMuted = ${event.volume == 0f}")
            // Only exactly 0f counts as muted: 0f gives true, 0.5f gives false.
            _adMutedState.value = event.volume == 0f
            _eventsFlow.tryEmit(event)
            // The cast requires playingState to hold an AdPlayerPlayingState, otherwise it throws
            // ClassCastException.
            _playingState.value = (playingState.value as AdPlayerPlayingState).copyWithVolume(event.volume)
        }
        is AdPlayerEvent.ContentVolumeChange -> {
            log(TAG, "createPlayerViewIfNeeded: ContentVolumeChange: volume = ${event.volume}")
            _contentVolumeState.value = event.volume
            _eventsFlow.tryEmit(event)
            _playingState.value = (playingState.value as AdPlayerPlayingState).copyWithVolume(event.volume)
        }
        is AdPlayerEvent.AdSkipped -> {
            log(TAG, "createPlayerViewIfNeeded: AdSkipped: adMuted = true")
            _adMutedState.value = true
            _eventsFlow.tryEmit(event)
        }
        is AdPlayerEvent.AdVideoComplete -> {
            log(TAG, "createPlayerViewIfNeeded: AdVideoComplete: adMuted = true")
            _adMutedState.value = true
            _eventsFlow.tryEmit(event)
        }
        is AdPlayerEvent.ContentPlaying,
        is AdPlayerEvent.AdPlaying -> {
            // These events are not emitted to eventsFlow.
            refreshPlayerGuiState()
        }
        else -> {
            _eventsFlow.tryEmit(event)
        }
    }
    performanceRecorder.info("player $tagId event $event")
    // User-triggered events add a UserInteraction record, named by the event type, before the
    // PlayerEvent record.
    if (event.byUser) {
        analytics.onAnalyticsEvent(AnalyticsEvent.UserInteraction(event.type.name, this))
    }
    // Read after the when, so it includes any volume change made above.
    analytics.onAnalyticsEvent(AnalyticsEvent.PlayerEvent(event, this, playingState.value as AdPlayerPlayingState))
    log(TAG, "createPlayerViewIfNeeded: $event")
}
