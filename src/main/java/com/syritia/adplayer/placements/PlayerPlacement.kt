package com.syritia.adplayer.placements

/**
 * A view that can hold a tag's player: in the layout, floating, split or fullscreen.
 */
interface PlayerPlacement
