/*
 * Checks URL strings against Android's web URL pattern, where template placeholders in braces are
 * replaced by a plain word first. Also tests whether java.net.URI sees a URL as absolute.
 */
package com.valnolio.inthegametv.utils

import android.text.TextUtils
import android.util.Patterns
import java.net.URI

object UrlUtils {
    fun isValidUrl(url: String): Boolean {
        return if (TextUtils.isEmpty(url)) {
            false
        } else Patterns.WEB_URL.matcher(url).matches()
    }

    fun String.isValidTemplateUrl(): Boolean =
        isValidUrl(replace("\\{[^}]+\\}".toRegex(), "placeholder"))

    fun isAbsoluteURL(url: String): Boolean {
        return try {
            URI(url).isAbsolute
        } catch (e: Exception) {
            e.printStackTrace()
            // A string that URI cannot parse counts as not absolute.
            false
        }
    }
}
