/*
 * Reacts to a new placement map: with an entry for this tag and a found view, the player view is
 * created if needed and attached; with no entry the tag is detached.
 */
package com.syritia.adplayer.tags

import com.syritia.adplayer.placements.PlayerPlacement
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge

internal
suspend fun PlayerTagImpl.onPlacementsUpdated(map: Map<TagId, PlayerPlacement>) {
    log(TAG, "placements updated: $map")
    (map[tagId])?.let { placement ->
        log(TAG, "placement for $who (${playerView?.state?.value})")
        // If the entry exists but its view is missing, this only logs and the tag is neither
        // attached nor detached.
        placementsProvider.getPlacementView(placement.placementId)?.let { placementPlayerView ->
            createPlayerViewIfNeeded(placement, placementPlayerView)
            attachToPlacement(placement)
        } ?: loge(TAG, "placement view not found for ${placement.placementId}")
    } ?: run {
        log(TAG, "no placement for $who (${playerView?.state?.value})")
        detachFromPlacement()
    }
}
