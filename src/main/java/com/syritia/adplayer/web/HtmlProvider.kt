/*
 * Builds the complete HTML page for the player web view by filling a fixed template. getFullHtml
 * takes the expected width and height, builds a window.sdkConfig script from the constructor
 * parameters, and puts it and the supplied markup in place of the template's two placeholder
 * comments. The template, the config script and the expanded ref1 value are all rebuilt on every
 * call, so nothing is cached between calls.
 */
package com.syritia.adplayer.web

import android.text.TextUtils
import com.syritia.adplayer.AdPlayerParameters
import com.syritia.adplayer.UserParameters
import com.syritia.adplayermp.platform.log

internal class HtmlProvider(
    private val mScriptId: String,
    private val mHtml: String,
    params: AdPlayerParameters
) {

    private val TAG = HtmlProvider::class.simpleName.toString()

    private val mDebugEnabled = params.isDebug
    private val mUnmuteOnStart = params.unMuteOnStart

    private val mViewportMeta = params.viewportMeta
    private val mBackgroundColor = params.backgroundColor

    private val mRef1 = params.ref1
    private val mUserParams: UserParameters = params.userParams

    private val macroProvider = MacroProvider()

    init {
        log(TAG, "initializing HTML with params = $params")
    }

    /**
     * Empty when debug is off; otherwise it is appended right after the sdkConfig assignment,
     * inside the same script element.
     */
    private val debugScript: String
        get() = if (!mDebugEnabled) "" else "\nwindow.debug = true;"

    private val htmlTemplate: String
        get() {
            // TextUtils.isEmpty treats null and "" alike, so either one falls back to a viewport
            // that fixes the scale at 1 and turns off user zoom.
            val metaViewport = if (TextUtils.isEmpty(mViewportMeta)) {
                "height=device-height, width=device-width, minimum-scale=1.0, maximum-scale=1.0, initial-scale=1.0, user-scalable=no"
            } else {
                mViewportMeta
            }
            // The background colour goes verbatim into the inline style. The two comment
            // placeholders mark where getFullHtml puts the config script and the body markup.
            return "<html><head>\n" +
                    "                <title>AV</title>\n" +
                    "                <meta name=\"viewport\" content=\"$metaViewport\">\n" +
                    "                </head>\n" +
                    "                <body style=\"margin: 0; padding: 0; background-color: $mBackgroundColor;\">\n" +
                    "                <script id=\"sdkplayer\">\n" +
                    "                /*SCRIPTPLACEHOLDER*/\n" +
                    "                </script>\n" +
                    "                /*HTMLPLACEHOLDER*/\n" +
                    "                </body>\n" +
                    "                </html>"
        }

    fun getFullHtml(width: Int, height: Int): String {
        val windowVars = windowVar(width, height)
        // The config script sits in the sdkplayer element ahead of mHtml, so window.sdkConfig is
        // already set when scripts in that markup run in document order.
        val script = htmlTemplate
            .replace("/*SCRIPTPLACEHOLDER*/", "$windowVars\n")
            .replace("/*HTMLPLACEHOLDER*/", "$mHtml\n")
        return script
    }

    private fun windowVar(width: Int, height: Int): String {
        // Example: unmute on, scriptId "abc", empty ref1 and 300x250 give window.sdkConfig =
        // {unmuteOnImp: true, scriptId: "abc", ref1: "", expectedWidth: 300, expectedHeight: 250};
        // scriptId and ref1 go between double quotes exactly as they are.
        return java.lang.String.format(
            "window.sdkConfig = {" +
                    "unmuteOnImp: %b, " +
                    "scriptId: \"%s\", " +
                    "ref1: \"%s\", " +
                    "expectedWidth: %d, " +
                    "expectedHeight: %d" +
                    "};",
            mUnmuteOnStart,
            mScriptId,
            getRef1String(),
            width,
            height
        ) + debugScript
    }

    private fun getRef1String(): String {
        // A fresh map is filled on each call, and a null mRef1 gives an empty string.
        val macros: MutableMap<String, String> = mutableMapOf()
        macroProvider.fillMacros(macros, mUserParams)
        return mRef1?.createString(macros) ?: ""
    }
}
