/*
 * Chooses which tag should play by watching the placement and tag flows and picking again when
 * placement ranks, the tag set, tag downloads or the user's play and pause requests change.
 * start() launches two collectors on one coroutine scope. Placement changes go to
 * observePlacementsRanks, which keeps one rank collector job per placement, and tag changes go to
 * observeTags, which keeps one state-observer job per tag. Those collectors and the external play
 * and pause calls end in pickPlayingTag. It prefers a playable tag the user chose, otherwise the
 * highest-ranked playable tag, and publishes the result in tagToPlay.
 */
package com.syritia.adplayer.player

import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.placements.PlacementType
import com.syritia.adplayer.placements.PlacementsManager
import com.syritia.adplayer.placements.PlayerPlacement
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayer.tags.TagsProvider
import com.syritia.adplayer.utils.copyOf
import com.syritia.adplayermp.PlacementId
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.debug.DebugBridge
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.logw
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayermp.utils.onFailure
import com.syritia.adplayermp.utils.onSuccess
import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest

// resolves a dependency while holding the DI lock
private inline fun <reified T : DiProvidable> injectLocked(): Lazy<T> =
    (lock.lock as Lock).withLock {
        // The lock only covers the call that returns the Lazy; reading the delegated property
        // later resolves it outside this block.
        di.inject(T::class)
    }

internal class PlaybackManagerImpl : PlaybackManager {

    /**
     * Every log call in this class uses this tag, built from the interface's simple name rather
     * than this class's.
     */
    val TAG = PlaybackManager::class.simpleName.toString()

    private val coroutineContextProvider: CoroutineContextProvider by injectLocked()
    /**
     * Reading coroutineContextProvider here resolves that delegate while the object is being
     * built, so this property must stay declared after it. Every launch in this class uses this
     * scope.
     */
    private val singleCoroutineScope = CoroutineScope(coroutineContextProvider.newSingleThreadCoroutineContext())

    internal val placementsManager by injectLocked<PlacementsManager>()
    internal val tagsProvider by injectLocked<TagsProvider>()
    internal val sdkConfigProvider by injectLocked<SdkConfigProvider>()
    private val debugBridge by injectLocked<DebugBridge>()
    private val analytics by injectLocked<Analytics>()

    private val userTagsManager = UserTagsManager()
    /**
     * A null value means no tag is selected; only pickPlayingTag and onTagSelectedToPlay write it.
     */
    override val tagToPlay: MutableStateFlow<TagId?> = MutableStateFlow(null)

    /**
     * Maps each id to its running observer job, so an id already present is not observed twice and
     * a removed id can be cancelled.
     */
    private val tagsStateObserving = mutableMapOf<TagId, Job>()
    private val placementsRankObserving = mutableMapOf<PlacementId, Job>()

    override fun start() {
        // observe placements

        singleCoroutineScope.launch {
            // collectLatest cancels the handling of an older map when a newer one arrives first.
            placementsManager.placementsByTag
                .collectLatest { placements ->
                    log(TAG, "placementsByTag changed to ${placements.map { "${it.key}:${it.value.who}" }}")

                    // placementsByTag is keyed by tag, so the entries are re-keyed by placementId;
                    // if two entries share a placementId, the later one wins.
                    val newPlacements = mutableMapOf<PlacementId, PlayerPlacement>()
                    placements.values.forEach {
                        newPlacements[it.placementId] = it
                    }
                    observePlacementsRanks(
                        newPlacements = newPlacements
                    )
                }
        }

        // start observing tags state

        singleCoroutineScope.launch {
            tagsProvider.localTags
                .collectLatest { tags ->
                    log(TAG, "tags changed to ${tags.values.map { it.who }}")
                    // Only the difference from the current jobs is applied; see observeTags.
                    observeTags(tags)
                }
        }
    }

    /**
     * Synchronized because the job map is read and changed here. Removals are handled before new
     * tags are added.
     */
    @Synchronized
    internal fun observeTags(
        tags: Map<TagId, PlayerTag>
    ) {
        handleRemovedTags(tags)

        // A tag that already has a job keeps it; only ids without an entry get a new observer.
        tags.values.forEach { playerTag ->
            tagsStateObserving[playerTag.tagId]
                ?: run {
                    log(TAG, "observeTags: tag ${playerTag.who} was added")
                    tagsStateObserving[playerTag.tagId] = singleCoroutineScope.launch {
                        playerTag.observeTagState(this@PlaybackManagerImpl)
                    }
                }
        }
    }

    /**
     * Cancels the jobs of tags missing from the new map. The ids are gathered first and removed
     * afterwards, because removing entries while iterating the map would fail.
     */
    private fun handleRemovedTags(tags: Map<TagId, PlayerTag>) {
        val removedTagsObservationToCancel = mutableMapOf<TagId,Job>()
        tagsStateObserving.forEach {
            if (!tags.contains(it.key)) {
                log(TAG, "observeTags: tag ${it.key} was removed")
                it.value.cancel()
                removedTagsObservationToCancel[it.key] = it.value
            }
        }

        removedTagsObservationToCancel.forEach {
            tagsStateObserving.remove(it.key)
        }
    }

    /**
     * Synchronized for the same reason as observeTags, since placementsRankObserving is changed
     * here.
     */
    @Synchronized
    internal fun observePlacementsRanks(
        newPlacements: Map<PlacementId, PlayerPlacement>,
    ) {
        val anyTagsRemoved = handleRemovedPlacements(newPlacements)

        var addingNewPlacementsObservation = false
        newPlacements.values.forEach { placement ->
            if (!placementsRankObserving.containsKey(placement.placementId)) {
                log(TAG, "observePlacementsRanks: placement ${placement.who} was added")
                observePlacementRank(placement)
                addingNewPlacementsObservation = true
            } else {
                log(TAG, "observePlacementsRanks: already observing placement ${placement.who}")
            }
        }

        // no new placements added and existing placements removed, just perform a "normal" pick playing tag
        if (anyTagsRemoved && !addingNewPlacementsObservation) {
            // For example, one placement removed and none added picks now. If one was also added,
            // no pick is made here; the pick comes from the new placement's rank collector when
            // its flow emits.
            pickPlayingTag()
        }
    }

    private fun observePlacementRank(
        placement: PlayerPlacement,
    ) {
        // The job is stored under the placement id so handleRemovedPlacements can cancel it later.
        placementsRankObserving[placement.placementId] =
            singleCoroutineScope.launch {
            placement.rank
                .collectLatest { rank ->
                    log(TAG, "observePlacementRank: rank of placement ${placement.who} changed to $rank")
                    placement.tagId?.let { tagId ->
                        val placementTag = tagsProvider.localTags.value[tagId]
                        // This branch skips the pick while the placement's tag is in transition
                        // and the placement shows 0 percent or less, so a placement that
                        // disappears mid-transition does not cause a switch.
                        if (placementTag != null
                            && placementsManager.isTagInTransition(placementTag)
                            && placement.exposure.value.visiblePercent <= 0
                        ) {
                            log(TAG, "observePlacementRank: ignoring placement disappearing during transition")
                        } else {
                            pickPlayingTag()
                        }
                    } ?: run {
                        // A placement without a tag id never triggers a pick from its rank
                        // changes.
                        logw(TAG, "placement without tag id")
                    }
                }
        }
    }

    /**
     * Returns true when at least one observed placement is missing from the new map and its job
     * was cancelled. The map is rebuilt with clear and putAll, so nothing is removed during
     * iteration.
     */
    private fun handleRemovedPlacements(newPlacements: Map<PlacementId, PlayerPlacement>): Boolean {
        var anyTagsRemoved = false

        val placementsObservationsToKeep = mutableMapOf<PlacementId,Job>()

        placementsRankObserving.forEach {
            if (!newPlacements.containsKey(it.key)) {
                log(TAG, "observePlacementsRanks: placement ${it.key} was removed")
                it.value.cancel()
                anyTagsRemoved = true
            } else {
                placementsObservationsToKeep[it.key] = it.value
            }
        }

        placementsRankObserving.clear()
        placementsRankObserving.putAll(placementsObservationsToKeep)
        return anyTagsRemoved
    }

    /**
     * Not synchronized. It works on the current values of both flows, taken once at the start.
     */
    internal fun pickPlayingTag() {
        val placements = placementsManager.placementsByTag.value.copyOf()
        val localTags = tagsProvider.localTags.value.copyOf()

        log(TAG, "pickPlayingTag() called with: userTagsManager = $userTagsManager, placements = $placements")
        log(TAG, "pickPlayingTag: localTags = ${localTags.map { "${it.key} = ${it.value.who}" }}")

        // no active tags
        if (placements.isEmpty() && tagToPlay.value != null) {
            log(TAG, "pickPlayingTag: picked tag null")
            tagToPlay.value = null
            debugBridge.onPlayingTag(null)
            return
        }

        // A tag the user chose wins over rank as long as it can still play.
        val selectedTag = userSelectedTag()
            ?: highestRankedTag(placements, localTags)

        // For example, the user played A but A is no longer playable and B ranks highest: the user
        // choice is dropped, so A does not take over again later.
        clearUserPlayedTagIfNeeded(selectedTag)

        onTagSelectedToPlay(selectedTag, localTags)
    }

    private fun onTagSelectedToPlay(
        selectedTag: TagId?,
        localTags: Map<TagId, PlayerTag>,
    ) {
        // publishing new selected tag
        val isSameTag = (tagToPlay.value == null && selectedTag == null) ||
                (tagToPlay.value == selectedTag && selectedTag != null)
        if (!isSameTag) {
            log(TAG, "pickPlayingTag: picked tag ${selectedTag?.toString() ?: "null"}")
            tagToPlay.value = selectedTag
            debugBridge.onPlayingTag(selectedTag)

            // The analytics event is sent only when the new tag is known locally, so selecting
            // null sends none.
            localTags[selectedTag]?.run {
                analytics.onAnalyticsEvent(
                    AnalyticsEvent.PlayerSelectedToPlay(this)
                )
            }
        } else {
            log(TAG, "pickPlayingTag: selected tag remains ${selectedTag?.toString() ?: "null"}")
        }
    }

    private fun highestRankedTag(
        placements: Map<TagId, PlayerPlacement>,
        localTags: Map<TagId, PlayerTag>,
    ): TagId? {
        // picking the tag with the highest rank
        val rankedTags =
            rankedTagsFromPlacements(placements, localTags).sortedDescending()
        // The list is ordered by RankedTag's own ordering, reversed. The first entry is taken, and
        // an empty list gives null.
        log(
            TAG,
            "pickPlayingTag: ranked tags: $rankedTags"
        )
        return rankedTags.firstOrNull()?.tag.also {
            log(TAG, "pickPlayingTag: picked highest priority tag ${it?.tagId?.toString() ?: "null"}")
        }?.tagId
    }

    private fun clearUserPlayedTagIfNeeded(selectedTag: TagId?) {
        if (userTagsManager.playedByUser != null && selectedTag != null && userTagsManager.playedByUser != selectedTag) {
            log(TAG, "pickPlayingTag: clearing played by user")
            userTagsManager.onPlayedByUser(null)
        }
    }

    /**
     * Builds candidates from placements whose tag is known locally, can play, and is not paused by
     * the user.
     */
    private fun rankedTagsFromPlacements(
        placements: Map<TagId, PlayerPlacement>,
        localTags: Map<TagId, PlayerTag>,
    ): List<RankedTag> {
        val result = mutableListOf<RankedTag>()
        placements.forEach { entry ->
            val tag = localTags[entry.key]
            val rankedTag: RankedTag? = tag?.let {
                val canPlay = canPlay(it)
                val pausedByUser = userTagsManager.isPausedByUser(tag.tagId)
                if (canPlay && !pausedByUser) {
                    RankedTag(
                        tag = it,
                        rank = entry.value.rank.value,
                    )
                } else {
                    log(
                        TAG,
                        "pickPlayingTag: tag ${tag.who} can't play (canPlay=$canPlay) or paused by user (pausedByUser=$pausedByUser)"
                    )
                    null
                }
            }

            // A tag that is unknown locally, unplayable or paused gets a download observer, so the
            // choice is made again once that download ends.
            if (rankedTag == null) {
                entry.value.tagId?.let {
                    pickAgainAfterDownload(it, entry.value.placementId, entry.value.type)
                }
            }

            rankedTag?.let {
                result.add(it)
            }
        }
        return result
    }

    private fun pickAgainAfterDownload(tagId: TagId, placementId: PlacementId, placementType: PlacementType) {
        // Success and failure both lead to a new pick, so the outcome of the download does not
        // change what happens next.
        tagsProvider.observeTagDownload(tagId) {
            it.onSuccess {
                pickPlayingTag()
            }
            it.onFailure {
                pickPlayingTag()
            }
        }
    }

    /**
     * The !! is needed because a mutable property of another object cannot be smart-cast after the
     * null check.
     */
    private fun userSelectedTag() = if (userTagsManager.playedByUser != null && canPlayTag(userTagsManager.playedByUser!!)
    ) {
        log(
            TAG,
            "pickPlayingTag: picked selected by user tag ${userTagsManager.playedByUser.toString()} (${placementsManager.placementsByTag.value[userTagsManager.playedByUser]?.rank?.value})"
        )
        userTagsManager.playedByUser
    } else {
        null
    }

    private fun canPlayTag(tagId: TagId): Boolean {
        // A tag not present in localTags can never be played by the user choice.
        val tag = tagsProvider.localTags.value[tagId] ?: return false
        return canPlay(tag)
    }

    /**
     * Playable when its placement is visible, or when it is the selected tag and in transition;
     * for example, the playing tag stays eligible while its placement moves out of view.
     */
    override fun canPlay(tag: PlayerTag): Boolean {
        val visible = isVisible(tag)
        val playingInTransition = playingTagInTransition(tag)
        log(TAG, "canPlay() called with: tag = ${tag.who} visible = $visible playingTagInTransition = $playingInTransition")
        return visible || playingInTransition
    }

    private fun playingTagInTransition(tag: PlayerTag): Boolean {
        val tagId = tagToPlay.value
        return tagId != null && tagId == tag.tagId && placementsManager.isTagInTransition(tag)
    }

    private fun isVisible(tag: PlayerTag): Boolean {
        // A tag with no placement is never visible.
        val placement = placementsManager.placementsByTag.value[tag.tagId] ?: return false
        return placementsManager.isVisible(placement.placementId)
    }

    override fun externalPlay(
        tag: PlayerTag,
        source: ExternalSource,
    ) {
        // Running on the shared scope orders this with the other work launched there.
        singleCoroutineScope.launch {
            log(TAG, "externalPlay() called with: tag = ${tag.who}")
            // If the tag cannot play, the user's choice is not recorded at all.
            if (canPlay(tag)) {
                userTagsManager.onPlayedByUser(tag.tagId)
                pickPlayingTag()
            } else {
                log(TAG, "externalPlay: can't play!")
            }
        }
    }

    override fun externalPause(
        tag: PlayerTag,
        source: ExternalSource,
    ) {
        singleCoroutineScope.launch {
            log(TAG, "externalPause() called with: tag = ${tag.who}")
            // The pause is recorded whether or not the tag can play, and it keeps the tag out of
            // ranking until the user plays it again.
            userTagsManager.onPausedByUser(tag.tagId)

            pickPlayingTag()
        }
    }

    /**
     * Inner so it can use the enclosing TAG and debugBridge.
     */
    private inner class UserTagsManager {
        var playedByUser: TagId? = null
            private set
        /**
         * A set, so pausing the same tag twice has no further effect. A tag leaves it only through
         * onPlayedByUser.
         */
        private val pausedTags = mutableSetOf<TagId>()

        fun isPausedByUser(tagId: TagId): Boolean {
            return pausedTags.contains(tagId)
        }

        fun onPausedByUser(tagId: TagId) {
            log(TAG, "onPausedByUser() called with: tagId = $tagId")
            pausedTags.add(tagId)
            debugBridge.onPausedByUserAdded(tagId)
            // Pausing the tag the user chose to play also drops that choice.
            if (playedByUser != null && playedByUser == tagId) {
                playedByUser = null
            }
        }

        /**
         * Passing null clears the choice but leaves every paused tag paused.
         */
        fun onPlayedByUser(tagId: TagId?) {
            log(TAG, "onPlayedByUser() called with: tagId = ${tagId?.toString() ?: "null"}")
            playedByUser = tagId
            debugBridge.onPlayedByUser(tagId)
            tagId?.let {
                // The debug bridge is told only when the tag was actually paused.
                if (pausedTags.remove(it)) {
                    debugBridge.onPausedByUserRemoved(tagId)
                }
            }
        }

        override fun toString(): String {
            return "playedByUser=${playedByUser?.toString() ?: "null"}, pausedByUser=${pausedTags}"
        }
    }
}
