/*
 * Value holders for the config sections PlayerConfigParser fills. A playlist must be given src,
 * and the other fields have defaults.
 */
package com.syritia.adplayer.web.config

data class PlayerConfigPlaylist(
    val src: String,
    val showEntryTitles: Boolean = false,
    val infinite: Boolean = false,
    val locateBelow: Boolean = false
)

data class PlayerConfigPreloader(
    val link: String = "",
    val type: String = "",
    val clickThrough: String = ""
)

data class PlayerConfigContent(
    val cmsId: String? = null
)

data class PlayerConfigLabel(
    val text: String = ""
)

data class PlayerConfigSticky(
    val position: Position = Position.BOTTOM
)
