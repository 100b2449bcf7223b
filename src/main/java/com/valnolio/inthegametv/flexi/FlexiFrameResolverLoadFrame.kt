/*
 * Downloads one frame and wraps it with its duration and the manifest's frame count. A failed
 * download still yields an item, with null bitmap data.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata
import com.valnolio.inthegametv.utils.Logger
import kotlin.jvm.internal.Ref

internal suspend fun FlexiFrameResolver.loadFrame(
    metadata: FlexiVideoMetadata,
    hash: String,
    index: Int,
    anyValidFrame: Ref.BooleanRef,
    duration: Long,
    manifest: FlexiFrameResolver.Manifest
): FlexiFrameResolver.BitmapItem {
    // Frame files are numbered from one: index 0, hash abc and baseUrl base/ give base/abc/1.webp.
    val modulo = index + 1
    val url = metadata.baseUrl.removeSuffix("/") + "/$hash/$modulo.webp"
    val bitmap = getBitmap(url)
    Logger.d(javaClass.simpleName, "loaded and saved frame index $index")

    // The flag is only ever set to true here, and only for a non-empty download.
    bitmap?.takeIf { it.isNotEmpty() }?.let { anyValidFrame.element = true }

    return FlexiFrameResolver.BitmapItem(
        duration = duration,
        index = index,
        count = manifest.count,
        bitmapData = bitmap
    )
}
