/*
 * Converts nullable HTML to plain text in legacy mode, returning an empty string for null input.
 */
package com.valnolio.inthegametv.utils

import android.text.Html

object HtmlUtils {

    fun String?.stripHtml(isPortrait: Boolean): String {
        // In portrait, literal "<br>" tags are removed before parsing.
        return this?.replace(if (isPortrait) "<br>" else "", "")
            ?.let { adaptedHtml ->
                val documentHtml = Html.fromHtml(
                    adaptedHtml,
                    Html.FROM_HTML_MODE_LEGACY
                )
                return@let documentHtml?.toString()
            } ?: ""
    }
}
