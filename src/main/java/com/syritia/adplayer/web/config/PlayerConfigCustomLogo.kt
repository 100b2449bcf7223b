/*
 * Custom logo settings, with each field defaulting to zero or an empty string.
 */
package com.syritia.adplayer.web.config

data class PlayerConfigCustomLogo(
    val width: Int = 0,
    val height: Int = 0,
    val text: String = "",
    val link: String = "",
    val clickThrough: String = ""
) {
}
