/*
 * Immutable close-button style; only position has no default, so callers must always supply it.
 */
package com.syritia.adplayer.web.config

data class PlayerConfigCloseStyle (
    val outside: Boolean = false,
    val overlayMargin: Int = 0,
    val position: Position,
    val left: Int = 0,
    val right: Int = 0
            ) {

}
