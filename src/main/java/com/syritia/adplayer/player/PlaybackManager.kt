package com.syritia.adplayer.player

import com.syritia.adplayer.placements.PlacementRank
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import kotlinx.coroutines.flow.StateFlow

/**
 * Picks the one tag that plays, from the placements that show tags and the publisher's calls.
 */
internal interface PlaybackManager : DiProvidable {
    /** The tag that plays now, or null. */
    val tagToPlay: StateFlow<TagId?>

    fun start()
    fun canPlay(tag: PlayerTag): Boolean
    fun externalPlay(tag: PlayerTag, source: ExternalSource)
    fun externalPause(tag: PlayerTag, source: ExternalSource)

    companion object {
        fun init() {
            lock.lock { di.registerSingleton(PlaybackManager::class, null) { PlaybackManagerImpl() } }
        }
    }
}

/**
 * Who asked a tag to play or pause from outside the SDK's own choice.
 */
enum class ExternalSource { API, USER }

/**
 * A tag that may play, with the rank of its placement; tags sort by that rank.
 */
internal data class RankedTag(val tag: PlayerTag, val rank: PlacementRank) : Comparable<RankedTag> {
    override fun compareTo(other: RankedTag): Int = rank.compareTo(other.rank)
}

/**
 * Picks the playing tag again each time this tag's playing state changes (a closed tag, one that
 * starts or stops playing).
 */
internal suspend fun PlayerTag.observeTagState(playbackManager: PlaybackManagerImpl) {
    playingState.collect {
        playbackManager.pickPlayingTag()
    }
}
