/*
 * Normalizes a path segment by removing the HLS rendition and resolution patterns, then tidying
 * underscores and lowercasing.
 */
package com.npaw.balancer.providers.p2p

import java.util.Locale

internal object NormalizeSemanticPathSegment : (String) -> CharSequence {
    override fun invoke(segment: String): CharSequence = segment
        .replace(P2pManifestRegistry.HLS_RENDITION_PATTERN, "")
        .replace(P2pManifestRegistry.HLS_RESOLUTION_PATTERN, "")
        .replace(Regex("_{2,}"), "_")
        .trim('_', '-')
        .lowercase(Locale.US)
}
