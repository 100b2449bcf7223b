package com.syritia.adplayer.tags

import com.syritia.adplayer.AdPlayerError
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A publisher's tag, ready to be shown in placements, as the publisher holds it: its state, its
 * listeners and the calls that control its player.
 */
interface AdPlayerTag {
    val id: String
    var label: String?
    val displayMode: AdPlayerDisplayMode
    val hasPlayer: Boolean
    val isPlaying: Boolean
    val playingState: StateFlow<AdPlayerPlayingState>
    val eventsFlow: SharedFlow<AdPlayerEvent>
    var eventsListener: AdPlayerTagEventsListener?
    var playingStateListener: AdPlayerPlayingStateListener?

    fun pause()
    fun resume()
    fun skipAd()
    fun close()
    fun nextContent()
    fun previousContent()
    fun setContentByIndex(index: Int)
    fun setAdMuted(muted: Boolean)
    fun setContentVolume(volume: Float)
    fun showPlayer()
    fun hidePlayer()
    fun toggleFullScreen()
    fun enterFullScreen()
    fun exitFullScreen()
}

/**
 * Hears the events of a tag's player.
 */
fun interface AdPlayerTagEventsListener {
    fun onAdPlayerEvent(tag: AdPlayerTag, event: AdPlayerEvent)
}

/**
 * Hears the playing state of a tag's player each time it changes.
 */
fun interface AdPlayerPlayingStateListener {
    fun onStateChanged(state: AdPlayerPlayingState)
}

/**
 * Answers an initializePublisher or getTagWhenReady call, once for each tag.
 */
interface AdPlayerTagInitCallback {
    fun onTagReady(tag: AdPlayerTag)

    fun onError(error: AdPlayerError, tagId: String?)
}

/**
 * Sets the blocks that answer a DSL initializePublisher call.
 */
class TagInitCallbackBuilder {
    internal var tagReady: ((AdPlayerTag) -> Unit)? = null
    internal var error: ((AdPlayerError, String?) -> Unit)? = null

    fun onTagReady(block: (AdPlayerTag) -> Unit): TagInitCallbackBuilder = apply { tagReady = block }

    fun onError(block: (error: AdPlayerError, tagId: String?) -> Unit): TagInitCallbackBuilder = apply { error = block }
}
