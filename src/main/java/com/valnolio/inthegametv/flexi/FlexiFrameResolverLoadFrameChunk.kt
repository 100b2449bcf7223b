/*
 * Loads the frames whose indices are in chunk concurrently through loadFrame and returns their
 * items in chunk order. Each async is created lazily, and awaitAll starts them all, so one chunk's
 * downloads run together. Every coroutine writes to the same anyValidFrame flag.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.loadFrameChunk(
    resolver: FlexiFrameResolver,
    chunk: List<Int>,
    metadata: FlexiVideoMetadata,
    hash: String,
    anyValidFrame: Ref.BooleanRef,
    duration: Long,
    manifest: FlexiFrameResolver.Manifest
): List<FlexiFrameResolver.BitmapItem> {
    val deferred = chunk.map { index ->
        async(start = CoroutineStart.LAZY) {
            resolver.loadFrame(
                metadata = metadata,
                hash = hash,
                index = index,
                duration = duration,
                anyValidFrame = anyValidFrame,
                manifest = manifest
            )
        }
    }
    return deferred.awaitAll()
}
