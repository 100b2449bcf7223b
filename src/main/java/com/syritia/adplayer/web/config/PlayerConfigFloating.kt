/*
 * Floating player settings; the defaults turn every flag off, set size and margins to zero and
 * place it at BOTTOM_RIGHT.
 */
package com.syritia.adplayer.web.config

data class PlayerConfigFloating(
    val resize: Boolean = false,
    val closeBtn: Boolean = false,
    val floatBottom: Boolean = false,
    val size: Float = 0.0f,
    val marginTop: Int = 0,
    val marginBottom: Int = 0,
    val marginLeft: Int = 0,
    val marginRight: Int = 0,
    val position: Position = Position.BOTTOM_RIGHT
) {
}
