/*
 * Keeps a map from placement id to placement view. The map is filled when a view is created and
 * emptied when it is destroyed, so other code can find the view a player goes into. init registers
 * the implementation as the DI singleton.
 */
package com.syritia.adplayer.placements

import com.syritia.adplayermp.PlacementId
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock

/**
 * The placement views in windows now, by placement id: the views that players are added to.
 */
internal interface PlacementsProvider : DiProvidable {
    fun onPlacementViewCreated(placementView: AdPlayerPlacementView)
    fun onPlacementViewDestroyed(placementId: PlacementId)
    fun getPlacementView(placementId: PlacementId): AdPlayerPlacementView?

    companion object {
        fun init() {
            lock.lock { di.registerSingleton(PlacementsProvider::class, null) { PlacementsProviderImpl() } }
        }
    }
}

private class PlacementsProviderImpl : PlacementsProvider {
    private val views = mutableMapOf<PlacementId, AdPlayerPlacementView>()

    /**
     * Each member is synchronized on the provider, so adds, removals and lookups from different
     * threads work on one consistent map.
     */
    @Synchronized
    override fun onPlacementViewCreated(placementView: AdPlayerPlacementView) {
        // A second view with the same placement id replaces the first in the map.
        views[placementView.placementId] = placementView
    }

    @Synchronized
    override fun onPlacementViewDestroyed(placementId: PlacementId) {
        views.remove(placementId)
    }

    @Synchronized
    override fun getPlacementView(placementId: PlacementId): AdPlayerPlacementView? = views[placementId]
}
