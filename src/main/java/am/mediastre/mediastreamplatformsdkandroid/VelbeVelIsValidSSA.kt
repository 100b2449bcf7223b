package am.mediastre.mediastreamplatformsdkandroid

import android.net.Uri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Valid SSA if the URL ends in `.ass`/`.ssa` or the content starts with `[Script Info]`. */
internal suspend fun VelbeVel.isValidSSA(uri: Uri): Boolean {
    val ext = uri.lastPathSegment?.substringAfterLast('.')?.lowercase()
    val byExt = ext == "ass" || ext == "ssa"
    // The content is fetched even when the extension already matches, so every call does one
    // blocking read on IO.
    val byContent = withContext(Dispatchers.IO) { isValidSSAByContent(uri) }
    return byExt || byContent
}
