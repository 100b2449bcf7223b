/*
 * Turns the floating section of a player configuration JSON object into a PlayerConfigFloating.
 * Missing keys fall back to false, zero margins, the SDK's default floating size and BOTTOM_RIGHT.
 * A null object, or any throwable while building the result, yields null; in the throwable case
 * the stack trace is printed first.
 */
package com.syritia.adplayer.web.config

import com.syritia.adplayermp.config.SdkConfig
import org.json.JSONObject

internal object PlayerConfigFloatingParser {
    private const val BOOL_RESIZE = "resize"
    private const val BOOL_CLOSE_BTN = "closeButton"
    private const val BOOL_FLOAT_ON_BOTTOM = "floatOnBottom"
    private const val STRING_POSITION = "position"
    private const val FLOAT_SIZE = "size"
    private const val BOTTOM_MARGIN = "bottom"
    private const val TOP_MARGIN = "top"
    private const val LEFT_MARGIN = "left"
    private const val RIGHT_MARGIN = "right"

    fun process(data: JSONObject?, config: SdkConfig): PlayerConfigFloating? {
        var result: PlayerConfigFloating? = null
        data?.let {
            try {
                // The arguments are positional, so the top, bottom, left and right reads must stay
                // in the order of marginTop, marginBottom, marginLeft and marginRight.
                result = PlayerConfigFloating(
                    data.optBoolean(BOOL_RESIZE, false),
                    data.optBoolean(BOOL_CLOSE_BTN, false),
                    data.optBoolean(BOOL_FLOAT_ON_BOTTOM, false),
                    data.optDouble(FLOAT_SIZE, config.defaultFloatingSize.toDouble()).toFloat(),
                    data.optInt(TOP_MARGIN, 0),
                    data.optInt(BOTTOM_MARGIN, 0),
                    data.optInt(LEFT_MARGIN, 0),
                    data.optInt(RIGHT_MARGIN, 0),
                    PositionParser.parsePosition(data.optString(STRING_POSITION, ""), Position.BOTTOM_RIGHT)
                )
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }

        return result
    }
}
