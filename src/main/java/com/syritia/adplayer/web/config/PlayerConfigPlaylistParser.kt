/*
 * Converts a playlist JSON object into a PlayerConfigPlaylist: "src" is required, and the three
 * flags come from an optional "settings" object.
 */
package com.syritia.adplayer.web.config

import org.json.JSONObject

internal object PlayerConfigPlaylistParser {
    const val OBJ_SETTINGS = "settings"
    const val BOOL_INFINITE = "infinite"
    const val BOOL_SHOW_ENTITY_TITLES = "showEntryTitles"
    const val BOOL_LOCATE_BELOW = "locateBelow"
    const val STRING_SRC = "src"

    fun process(data: JSONObject?): PlayerConfigPlaylist? {
        var result: PlayerConfigPlaylist? = null
        data?.let {
            // A missing or non-object "settings" becomes null, so every flag defaults to false
            // instead of the whole parse failing.
            val settings = try {
                data.getJSONObject(OBJ_SETTINGS)
            } catch (t: Throwable) {
                null
            }

            // getString throws when "src" is absent; that is caught and printed, and the result
            // stays null.
            try {
                result = PlayerConfigPlaylist(
                    data.getString(STRING_SRC),
                    settings?.optBoolean(BOOL_SHOW_ENTITY_TITLES, false) ?: false,
                    settings?.optBoolean(BOOL_INFINITE, false) ?: false,
                    settings?.optBoolean(BOOL_LOCATE_BELOW, false) ?: false)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }

        return result
    }

}
