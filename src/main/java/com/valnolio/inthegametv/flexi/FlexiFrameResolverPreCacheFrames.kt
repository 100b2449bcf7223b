/*
 * Pre-caches indices 0 to 29, that is files 1.webp to 30.webp, through preCacheFrame. awaitAll
 * starts the lazy asyncs together and returns results in index order.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.preCacheFrames(
    resolver: FlexiFrameResolver,
    metadata: FlexiVideoMetadata,
    hash: String
): List<String?> {
    val deferred = List(30) { index ->
        async(start = CoroutineStart.LAZY) {
            resolver.preCacheFrame(
                metadata = metadata,
                hash = hash,
                index = index
            )
        }
    }

    return deferred.awaitAll()
}
