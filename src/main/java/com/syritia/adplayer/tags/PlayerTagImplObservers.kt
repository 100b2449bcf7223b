package com.syritia.adplayer.tags

import android.view.View
import android.view.ViewGroup
import com.syritia.adplayer.placements.PlacementType
import com.syritia.adplayer.placements.PlayerPlacement
import com.syritia.adplayer.player.PlayerWrapper
import com.syritia.adplayermp.PlacementId
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.config.SdkConfig
import com.syritia.adplayermp.platform.log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Where a tag's player is shown, as the tag itself tells it apart.
 */
internal enum class DisplayModeInternal { NOT_DISPLAYED, INREAD, FLOATING, FULLSCREEN }

/** The placement picked for each tag: the tag attaches its player to its own one. */
@Suppress("UNUSED_PARAMETER")
internal fun placementsCollector(tag: PlayerTagImpl, scope: CoroutineScope): suspend (Map<TagId, PlayerPlacement>) -> Unit =
    { tag.onPlacementsUpdated(it) }

/** The tag chosen to play: the tag plays only while it is this one. */
internal fun tagToPlayCollector(tag: PlayerTagImpl): suspend (TagId?) -> Unit = { tag.onTagToPlayChanged(it) }

/** The tag's own events: they update its skippable state and reach the publisher's listener. */
internal fun eventsFlowCollector(tag: PlayerTagImpl): suspend (AdPlayerEvent) -> Unit = { event ->
    tag.updateSkippableStateIfNeeded(event)
    tag.eventsListener?.onAdPlayerEvent(tag, event)
}

/**
 * Every placement in a window: those waiting for this tag hear that it is available, on the main
 * thread, where a placement lays itself out (heard from here, its full height could be overwritten
 * by the initial height of a layout running meanwhile).
 */
internal fun allPlacementsCollector(tag: PlayerTagImpl): suspend (Map<PlacementId, PlayerPlacement>) -> Unit =
    { withContext(tag.coroutineContextProvider.main) { tag.notifyTagAvailable() } }

/** A new SDK config may allow other controls (fullscreen), and the playlist of an in-read player. */
internal fun configCollector(tag: PlayerTagImpl): suspend (SdkConfig) -> Unit = {
    tag.refreshPlayerGuiState()
    if (tag.attachedToPlacement.value?.type is PlacementType.Inread) tag.canShowPlaylist()
}

/** Hands each event of the player view to the tag. */
internal suspend fun playerViewEventsObserver(wrapper: PlayerWrapper, tag: PlayerTagImpl) {
    wrapper.events.collect { tag.onPlayerEvent(it) }
}

/**
 * Follows the player view's state: the tag's internal state and its public playing state (a closed
 * tag stays closed), and tells the playing state listener of each change.
 */
internal suspend fun playerStateObserver(wrapper: PlayerWrapper, tag: PlayerTagImpl) {
    wrapper.state.collect { state ->
        tag._internalPlayerState.value = state
        if (tag.playingState.value is AdPlayerPlayingState.Closed) return@collect
        val playingState = tag.playerToPlayingState(state)
        if (playingState != tag.playingState.value) {
            tag._playingState.value = playingState
            tag.playingStateListener?.onStateChanged(playingState)
        }
    }
}

/** Releases the player, on the main thread, once it has been out of every placement for [delayMilli]. */
internal suspend fun viewReleaseCountdown(delayMilli: Long, tag: PlayerTagImpl) {
    delay(delayMilli)
    log(tag.TAG, "viewReleaseCountdown: releasing the player after $delayMilli ms")
    withContext(tag.coroutineContextProvider.main) { tag.releasePlayer() }
}

/** A fullscreen request from the player reaches the publisher's listeners too. */
internal fun PlayerTagImpl.handleFullScreenToggleRequested(event: AdPlayerEvent.FullScreenToggleRequested) {
    _eventsFlow.tryEmit(event)
}

/** The view groups that hold [view], from its parent up to the root. */
internal fun getParentGroups(view: View): List<ViewGroup> {
    val parents = mutableListOf<ViewGroup>()
    var parent = view.parent
    while (parent is ViewGroup) {
        parents += parent
        parent = parent.parent
    }
    return parents
}
