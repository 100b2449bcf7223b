/*
 * Tracks every attached player placement and decides, for each tag, the single placement that
 * should host it, publishing the result in placementsByTag. onAttached and onDetached update
 * allPlacements on the single-thread scope, and onAttached also starts a per-placement rank
 * collector. The collector launched by start() and each rank collector rerun pickPlacements, so
 * start() must be called before attach and detach changes lead to a new pick. The visibility and
 * transition queries read the same two flows, with the viewability threshold taken from the SDK
 * config.
 */
package com.syritia.adplayer.placements

import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayer.utils.copyOf
import com.syritia.adplayermp.PlacementId
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.CoroutineContextProvider
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class PlacementsManagerImpl : PlacementsManager {
    internal val TAG = PlacementsManager::class.simpleName.toString()

    private val coroutineContextProvider: CoroutineContextProvider by lock.withLock {
        di.inject(CoroutineContextProvider::class)
    }
    /**
     * Every launch in this class goes through this scope, so attach and detach updates, rank
     * observation and the picks they trigger share one context.
     */
    private val singleCoroutineScope =
        CoroutineScope(coroutineContextProvider.newSingleThreadCoroutineContext())
    private val coroutineScope =
        CoroutineScope(coroutineContextProvider.default)

    private val sdkConfigProvider: SdkConfigProvider by lock.withLock {
        di.inject(SdkConfigProvider::class)
    }

    /**
     * Keyed by placementId, so attaching a placement whose id is already present replaces the
     * earlier entry.
     */
    override val allPlacements =
        MutableStateFlow<Map<PlacementId, PlayerPlacement>>(mutableMapOf())

    // running rank observation job per placement
    internal val rankObserving = mutableMapOf<PlacementId, Job>()

    override fun start() {
        singleCoroutineScope.launch {
            // Any change to the attached set, including a detach, reruns the full pick.
            allPlacements.collectLatest {
                pickPlacements()
            }
        }
    }

    /**
     * Holds at most one placement per tag; the value is replaced as a whole and never mutated in
     * place.
     */
    override val placementsByTag =
        MutableStateFlow<Map<TagId, PlayerPlacement>>(mutableMapOf())

    /**
     * Runs from the collectors on singleCoroutineScope; being internal, it is also locked so
     * callers on other threads cannot interleave a pick.
     */
    @Synchronized
    internal fun pickPlacements() {
        val placements = allPlacements.value.values.copyOf()
        log(TAG, "pickPlacements() called with: placements = $placements")

        val placementsToPick = mutableMapOf<TagId, PlayerPlacement>()
        val currentPlacementsByTag = placementsByTag.value.copyOf()

        placements
            .asSequence()
            //only take into account placement with tags
            .filter {
                if (it.tagId != null) {
                    true
                } else {
                    log(TAG, "pickPlacements: placement ${ it.who } has no tag")
                    false
                }
            }
            .filterNot { placement ->
                if (placementsByTag.value.contains(placement.tagId)) {
                    return@filterNot false
                }
                if (isVisible(placement)) {
                    log(TAG, "pickPlacements: placement ${ placement.who } is not assigned yet")
                    false
                } else {
                    log(TAG, "pickPlacements: placement ${ placement.who } is not visible (${ placement.exposure.value })")
                    true
                }
            }
            .forEach { placement ->
                placement.tagId?.let { tag ->
                    val existingPlacement = placementsToPick[tag]

                    // Candidates are taken in iteration order. The first placement for a tag is
                    // picked only if it is visible. A later one replaces it only with a strictly
                    // higher rank and when it is not a floating placement above its parent, and it
                    // is not checked for visibility here.
                    when {
                        existingPlacement != null -> {
                            //there is already a placement for that tag - which one to choose?
                            log(TAG, "pickPlacements: more than one placement for $tag")

                            if (!placement.allowFloatingAbove && isFloatingPlacementLocatedAboveParent(placement)) {
                                log(
                                    TAG,
                                    "pickPlacements: placement ${ placement.who } is floating above it's parent so not picked"
                                )
                            } else if (placement.rank.value > existingPlacement.rank.value) {
                                log(
                                    TAG,
                                    "pickPlacements: picking placement ${ placement.who } over ${ existingPlacement.who } for tag $tag"
                                )
                                placementsToPick[tag] = placement
                            }
                        }
                        isVisible(placement) -> {
                            if (!placement.allowFloatingAbove && isFloatingPlacementLocatedAboveParent(placement)) {
                                log(
                                    TAG,
                                    "pickPlacements: placement ${ placement.who } is floating above it's parent so not picked"
                                )
                            } else {
                                log(TAG, "pickPlacements: picking placement ${ placement.who } for tag $tag")
                                placementsToPick[tag] = placement
                            }
                        }
                        else -> {
                            log(TAG, "pickPlacements: placement ${ placement.who } is not visible so not picked")
                        }
                    }
                }
            }
        // Two corrections against the current assignment. A tag with no new pick keeps its old
        // placement while that placement is still attached. A move from the current placement into
        // a floating child is held back while the current one is side-scrolling.
        currentPlacementsByTag.forEach { tagPlacementPair ->
            val tagPlacement = tagPlacementPair.value
            if (
                !placementsToPick.containsKey(tagPlacementPair.key) &&
                tagPlacement in placements
            ) {
                log(
                    TAG,
                    "keeping placement ${tagPlacement.placementId} because it's still attached and no new placement was selected for its tag"
                )
                placementsToPick[tagPlacementPair.key] = tagPlacement
            }
            if (
                placementsToPick.containsKey(tagPlacementPair.key) &&
                placementsToPick[tagPlacementPair.key] != tagPlacement &&
                tagPlacement.rank.value.isSideScrolling() &&
                placementsToPick[tagPlacementPair.key]?.type is PlacementType.Floating &&
                placementsToPick[tagPlacementPair.key]!!.parentPlacementId == tagPlacement.placementId
            ) {
                log(
                    TAG,
                    "keeping placement ${tagPlacement.placementId} because not moving into floating placement while scrolling to the side"
                )
                placementsToPick[tagPlacementPair.key] = tagPlacement
            }
        }

        // Publishing only on a real difference avoids needless emissions to placementsByTag
        // subscribers.
        if (placementsToPick != currentPlacementsByTag) {
            log(
                TAG,
                "pickPlacements: new placements: $placementsToPick (${placementsByTag.subscriptionCount.value})"
            )
            placementsByTag.value = placementsToPick
        } else {
            log(
                TAG,
                "pickPlacements: placements unchanged (${placementsByTag.value.size})"
            )
        }
    }

    override fun onAttached(placement: PlayerPlacement) {
        log(TAG, "onAttached() called with: placement = ${ placement.who }(${placement.placementId})")
        // The read-modify-write of allPlacements runs on the single-thread scope so concurrent
        // attaches cannot drop each other's entries.
        singleCoroutineScope.launch {
            allPlacements.value = allPlacements.value + (placement.placementId to placement)
            observePlacementRank(placement)
        }
    }

    internal fun observePlacementRank(placement: PlayerPlacement) {
        log(TAG, "observePlacementRank() called with: placement = ${placement.who}")
        // Cancelling an existing job first keeps one rank collector per placementId when the same
        // placement is attached again.
        rankObserving[placement.placementId]?.cancel()

        rankObserving[placement.placementId] = singleCoroutineScope.launch {
            placement.rank.collect {
                pickPlacements()
            }
        }
    }

    override fun onDetached(placementId: PlacementId) {
        log(TAG, "onDetached() called with: placementId = $placementId")
        singleCoroutineScope.launch {
            // The rank collector is cancelled before the entry is removed, so it cannot trigger
            // another pick for a placement that has left.
            rankObserving.remove(placementId)?.cancel()
            allPlacements.value = allPlacements.value - placementId
        }
    }

    /**
     * Unknown or detached ids count as not visible.
     */
    override fun isVisible(placementId: PlacementId) =
        allPlacements.value[placementId]?.let {
            isVisible(it)
        } ?: false

    override fun isVisible(placement: PlayerPlacement): Boolean {
        return isVisible(placement.exposure.value)
    }

    override fun isVisible(exposure: Exposure): Boolean {
        // The comparison is strict. With a threshold of 50, a visiblePercent of 50 is not visible
        // and 51 is.
        return exposure.visiblePercent > sdkConfigProvider.config.value.playPauseViewabilityPercent
    }

    /**
     * A missing parentHiddenOffset counts as 0, so such a placement is never treated as located
     * above its parent.
     */
    private fun isFloatingPlacementLocatedAboveParent(placement: PlayerPlacement): Boolean =
        placement.parentPlacementId != null &&
                placement.type is PlacementType.Floating &&
                (placement.parentHiddenOffset?.bottom ?: 0) > 0

    /**
     * Any one of three conditions makes the tag in transition: the pick differs from its attached
     * placement, its attached placement is hidden while another placement for the tag is visible,
     * or it launched the fullscreen activity.
     */
    override fun isTagInTransition(tag: PlayerTag): Boolean {
        val newPlacementSelected = wasNewPlacementSelected(tag)
        val attachedPlacementVisible = tag.attachedToPlacement.value?.let { isVisible(it) } ?: false
        val otherPlacementVisible = isOtherPlacementVisibleForTag(tag)
        val fullscreen = tag.didLaunchFullscreenActivity

        return newPlacementSelected ||
                (!attachedPlacementVisible && otherPlacementVisible) ||
                fullscreen
    }

    /**
     * Asks each attached placement to report its exposure again after a layout change.
     */
    override fun onLayoutChanged() {
        allPlacements.value.values.forEach { placement ->
            placement.reportExposureExternal()
        }
    }

    /**
     * When the tag has no attached placement, every placement counts as another one, so any
     * visible placement with the same tagId returns true.
     */
    private fun isOtherPlacementVisibleForTag(tag: PlayerTag) : Boolean {
        val otherPlacements = allPlacements.value.values.filter { placement ->
            placement.placementId != tag.attachedToPlacement.value?.placementId
        }
        return otherPlacements.any { placement ->
            placement.tagId != null &&
            placement.tagId == tag.tagId &&
            isVisible(placement)
        }
    }

    /**
     * A tag with no attached placement is never considered newly selected. An attached tag whose
     * tag has no pick compares against null and returns true.
     */
    private fun wasNewPlacementSelected(tag: PlayerTag) : Boolean {
        return tag.attachedToPlacement.value?.let {
            it.placementId != placementsByTag.value[tag.tagId]?.placementId
        } ?: false
    }
}

/** Whether the placement is scrolled sideways, as [PlacementRank.isSideScrolling] tells. */
private fun PlacementRank.isSideScrolling() = isSideScrolling
