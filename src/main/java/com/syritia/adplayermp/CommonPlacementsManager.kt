/*
 * Tracks an exposure number for each created placement id and publishes, through pickedPlacement,
 * the id whose latest update equals the highest current exposure.
 */
package com.syritia.adplayermp

import com.syritia.adplayermp.platform.log

import kotlinx.coroutines.flow.MutableStateFlow

internal object CommonPlacementsManager {
    private val exposures = mutableMapOf<String, Int>()
    val pickedPlacement: MutableStateFlow<String?> = MutableStateFlow(null)

    init {
        log("CommonPlacementsManager", "CommonPlacementsManager created")
    }

    fun onExposureUpdated(placementId: String, exposure: Int) {
        // only placements that were created are updated
        val result = exposures[placementId]?.let {
            exposures[placementId] = exposure
        }
        if (result == null) {
            log("CommonPlacementsManager", "onExposureUpdated: placementId not found")
            return
        }

        // Example: with a=5 and b=3, updating b to 5 picks b; updating b to 4 leaves the pick
        // unchanged.
        exposures.values.maxOrNull()?.let {
            if (exposure == it) {
                pickedPlacement.value = placementId
            }
        }
    }

    fun onPlacementCreated(placementId: String) {
        // Creating an id that already exists resets it to 0.
        exposures[placementId] = 0
    }

    fun onPlacementDestroyed(placementId: String) {
        exposures.remove(placementId)
    }
}
