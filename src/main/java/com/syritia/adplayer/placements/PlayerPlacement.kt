package com.syritia.adplayer.placements

import android.view.ViewGroup
import com.syritia.adplayer.tags.PlayerGuiState
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayermp.PlacementId
import com.syritia.adplayermp.TagId
import kotlinx.coroutines.flow.StateFlow

/**
 * A view that can hold a tag's player: in the layout, floating, split or fullscreen.
 */
interface PlayerPlacement {
    val placementId: PlacementId
    val parentPlacementId: PlacementId?
    val type: PlacementType
    val tagId: TagId?
    val playerTag: PlayerTag?
    val who: String
    val exposure: StateFlow<Exposure>
    val rank: StateFlow<PlacementRank>
    val floatingScope: StateFlow<ViewGroup?>
    var floatingScopeIdBeforeConfigChange: Int?
    var parentHiddenOffset: HiddenOffset?
    var allowFloatingAbove: Boolean
    val placementVisible: Boolean
    var appearOnPlay: Boolean
    val isInInitialState: Boolean
    var allowedGuiState: PlayerGuiState
    val animateTransition: Boolean

    /** How long the placement has been on screen, in milliseconds. */
    fun getDisplayDuration(): Long

    fun onTagAvailable(tag: PlayerTag)

    fun reportExposureExternal()

    fun onChildPlacementCreated(placementId: PlacementId)

    fun onChildPlacementDestroyed(placementId: PlacementId)

    fun onParentOutOfView(hiddenOffset: HiddenOffset)

    fun onParentInView()
}

/**
 * Whether a placement is in a window, and if so whether it has told the placements manager.
 */
sealed class PlacementState {
    class Detached : PlacementState()
    data class Attached(val didReportToManager: Boolean) : PlacementState()
}

/**
 * The height a placement has been given: none yet, the small initial height, or the player's.
 */
sealed class ExpansionState {
    class Uninitialized : ExpansionState()
    class InitialHeight : ExpansionState()
    data class Expanded(val height: com.syritia.adplayermp.player.Height) : ExpansionState()
}
