package com.syritia.adplayer.tags

import com.syritia.adplayer.placements.PlacementType
import com.syritia.adplayer.placements.PlayerPlacement
import com.syritia.adplayer.player.PlayerState
import com.syritia.adplayer.web.config.PlayerConfig
import com.syritia.adplayer.web.config.Position
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.config.SdkConfig
import com.syritia.adplayermp.player.Height
import com.syritia.adplayermp.player.Width
import com.syritia.adplayermp.utils.DisplayData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A publisher's registered tag with its player, as the SDK's parts see it.
 */
interface PlayerTag : AdPlayerTag {
    val tagId: TagId
    val publisherId: String
    /** The label when there is one, else the id; used in logs. */
    val who: String
    val type: PlayerType
    val playerConfig: PlayerConfig
    val backgroundColor: Int?
    val playlistBackgroundColor: Int
    val playlistHighlightColor: Int
    var didLaunchFullscreenActivity: Boolean
    /** True while this tag is the one chosen to play. */
    val shouldPlay: StateFlow<Boolean>
    val attachedToPlacement: StateFlow<PlayerPlacement?>
    val contentVolumeState: StateFlow<Float>
    val adMutedState: StateFlow<Boolean>
    val showPlaylist: MutableStateFlow<Boolean>
    val playlistEnabled: MutableStateFlow<Boolean>
    val closeButtonPosition: Position
    val playerGuiState: MutableStateFlow<PlayerGuiState>
    val internalPlayerState: StateFlow<PlayerState?>

    fun canShowPlaylist()
    fun shouldHidePlaylist()
    fun onPlayerSizeChanged()
    fun requestPlayerLayout()
    fun getPlacementHeightForWidth(width: Width, type: PlacementType): Height
    fun getPlayerHeightForWidth(width: Width, type: PlacementType): Height
    fun shouldShowCloseButton(placementType: PlacementType): Boolean
    fun getCloseButtonSize(config: SdkConfig, displayData: DisplayData): Int
}

/**
 * A player that plays ads around content (instream) or ads alone (outstream).
 */
enum class PlayerType { INSTREAM, OUTSTREAM }
