package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.domain.model.FlexiBackground
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata

// Pre-caches the background's frames and returns the manifest size, or 10 when it is unknown.
internal suspend fun backgroundMemorySize(
    background: FlexiBackground,
    controller: FlexiController
): Long =
    with(background) {
        val metadata = frames ?: FlexiVideoMetadata.DEFAULT
        // Writes the default back so later reads of frames match the pre-cached metadata.
        frames = metadata
        val context = controller.root().context
        // A null image is pre-cached as an empty string.
        manifest = FlexiFrameResolver(context).preCache(image ?: "", metadata, lastModified, false, false)
        manifest?.size ?: 10L
    }
