package com.syritia.adplayer.web

import org.json.JSONObject

/**
 * The requests the web player's page asked to have blocked: a request whose URL matches one of the
 * "block" patterns (regular expressions) is answered empty, unless it also matches an "allow" one.
 */
internal class AVNetworkFilter(private val block: List<Regex>, private val allow: List<Regex>) {
    fun isBlocked(url: String): Boolean =
        block.any { it.containsMatchIn(url) } && allow.none { it.containsMatchIn(url) }

    companion object {
        fun process(json: JSONObject): AVNetworkFilter {
            fun patterns(key: String): List<Regex> {
                val array = json.optJSONArray(key) ?: return emptyList()
                return (0 until array.length()).map { Regex(array.getString(it)) }
            }
            return AVNetworkFilter(patterns("block"), patterns("allow"))
        }
    }
}
