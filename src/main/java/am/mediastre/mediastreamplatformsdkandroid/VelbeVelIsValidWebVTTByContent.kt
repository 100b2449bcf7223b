/*
 * Opens the URI as a java.net.URL and checks only its first line for WEBVTT; any exception is
 * logged and gives false.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.net.Uri
import android.util.Log

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL

/** Validate WebVTT by content first line (starts with "WEBVTT") */
internal fun VelbeVel.isValidWebVTTByContent(uri: Uri): Boolean = try {
    val reader = BufferedReader(InputStreamReader(URL(uri.toString()).openStream()))
    // use closes the stream after one line, and an empty stream gives null and so false.
    val firstLine = reader.use { it.readLine() }
    !firstLine.isNullOrEmpty() && firstLine.startsWith("WEBVTT")
} catch (e: Exception) {
    Log.w(TAGDEBUG, "isValidWebVTT check failed for $uri: ${e.message}")
    false
}
