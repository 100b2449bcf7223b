package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata

// Pre-caches the element's frames and returns the manifest size, or 10 when it is unknown.
internal suspend fun elementMemorySize(element: FlexiElement, controller: FlexiController): Long =
    with(element) {
        val metadata = frames ?: FlexiVideoMetadata.DEFAULT
        // Stores the default back so later reads of frames match what was pre-cached.
        frames = metadata
        val context = controller.root().context
        // A null value is pre-cached as an empty string.
        manifest = FlexiFrameResolver(context).preCache(value ?: "", metadata, lastModified, false, false)
        manifest?.size ?: 10L
    }
