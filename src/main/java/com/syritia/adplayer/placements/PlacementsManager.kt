/*
 * Declares the placements manager. It keeps two state flows, all placements by id and the
 * placement showing each tag, fed by attach and detach calls. It also answers visibility checks by
 * placement id, placement or exposure, and hears about layout changes. init registers
 * PlacementsManagerImpl as the DI singleton.
 */
package com.syritia.adplayer.placements

import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayermp.PlacementId
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import kotlinx.coroutines.flow.StateFlow

/**
 * Knows every placement in a window and picks the one that shows each tag.
 */
internal interface PlacementsManager : DiProvidable {
    val allPlacements: StateFlow<Map<PlacementId, PlayerPlacement>>
    val placementsByTag: StateFlow<Map<TagId, PlayerPlacement>>

    fun start()
    fun onAttached(placement: PlayerPlacement)
    fun onDetached(placementId: PlacementId)
    fun isVisible(placementId: PlacementId): Boolean
    fun isVisible(placement: PlayerPlacement): Boolean
    fun isVisible(exposure: Exposure): Boolean
    fun isTagInTransition(tag: PlayerTag): Boolean
    fun onLayoutChanged()

    companion object {
        fun init() {
            lock.lock { di.registerSingleton(PlacementsManager::class, null) { PlacementsManagerImpl() } }
        }
    }
}
