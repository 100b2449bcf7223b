/*
 * Runs the blocking WEBVTT header check on the IO dispatcher, with no extension check.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.net.Uri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun VelbeVel.isValidWebVTT(uri: Uri): Boolean = withContext(Dispatchers.IO) {
    isValidWebVTTByContent(uri)
}
