package com.syritia.adplayermp.player.web

/**
 * The id of a content item as the web player names it.
 */
@JvmInline
value class JsPlayerContentId(val value: String) {
    override fun toString(): String = value
}
