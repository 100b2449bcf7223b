/*
 * Opens the URI as a java.net.URL and checks only its first line for the SSA header; any exception
 * is logged and gives false.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.net.Uri
import android.util.Log

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL

/** Validate SSA/ASS by content first line (starts with "[Script Info]") */
internal fun VelbeVel.isValidSSAByContent(uri: Uri): Boolean = try {
    val reader = BufferedReader(InputStreamReader(URL(uri.toString()).openStream()))
    // use closes the stream after one line, and an empty stream gives null and so false.
    val firstLine = reader.use { it.readLine() }
    !firstLine.isNullOrEmpty() && firstLine.startsWith("[Script Info]")
} catch (e: Exception) {
    Log.w(TAGDEBUG, "isValidSSA check failed for $uri: ${e.message}")
    false
}
