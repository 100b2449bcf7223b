package com.syritia.adplayermp.player.web

/**
 * An event the app dispatches to the web player's page: [eventName] fills the two name slots of
 * the page's event dispatcher, [eventData] is handed as text.
 */
open class JsPlayerOutgoing(val eventName: Pair<String, String>, val eventData: Any? = null) {
    override fun toString(): String = "${this::class.simpleName}(${eventName.first}, ${eventName.second}, $eventData)"
}
