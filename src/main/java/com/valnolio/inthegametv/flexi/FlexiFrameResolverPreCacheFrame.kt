/*
 * Builds the one-based frame URL for index the same way loadFrame does, and returns whatever
 * saveBitmap returns for it.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata

internal suspend fun FlexiFrameResolver.preCacheFrame(
    metadata: FlexiVideoMetadata,
    hash: String,
    index: Int
): String? {
    val modulo = index + 1
    val url = "${metadata.baseUrl.removeSuffix("/")}/$hash/$modulo.webp"
    return saveBitmap(url)
}
