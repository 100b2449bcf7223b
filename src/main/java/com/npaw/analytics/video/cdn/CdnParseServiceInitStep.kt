package com.npaw.analytics.video.cdn

/**
 * Initial setup for CdnParseService.
 * Takes the next resource as the initial one and either fetches its manifest
 * or parses its CDN, depending on what is enabled.
 */
suspend fun CdnParseService.initialResourceStep() {
    val nextResource = nextResource ?: return
    initialResource = nextResource

    // Manifest fetching takes precedence, and parseCdn runs only when the manifest step is
    // disabled.
    if (manifestEnabled) {
        getManifest(nextResource)
    } else if (cdnEnabled) {
        parseCdn(nextResource)
    }
}
