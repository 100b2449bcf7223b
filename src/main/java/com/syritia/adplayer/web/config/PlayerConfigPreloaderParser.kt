/*
 * Builds a PlayerConfigPreloader from a JSON object. Missing strings become empty, and null input
 * or an exception yields null.
 */
package com.syritia.adplayer.web.config

import org.json.JSONObject

internal object PlayerConfigPreloaderParser {
    private const val STRING_CLICK_THROUGH_1 = "clickthrough"
    private const val STRING_CLICK_THROUGH_2 = "clickThrough"
    private const val STRING_LINK = "link"
    private const val STRING_TYPE = "type"

    fun process(data: JSONObject?): PlayerConfigPreloader? {
        var result: PlayerConfigPreloader? = null
        data?.let {
            try {
                // Both spellings are accepted. The lowercase key wins when it is non-empty,
                // otherwise the camel-case one is used, and with neither present the value is "".
                // For example, {"clickThrough":"x"} gives "x".
                val clickThrough = data.optString(STRING_CLICK_THROUGH_1, "").ifEmpty {
                    data.optString(STRING_CLICK_THROUGH_2, "")
                }

                result = PlayerConfigPreloader(
                    data.optString(STRING_LINK, ""),
                    data.optString(STRING_TYPE, ""),
                    clickThrough
                )
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
        return result
    }
}
