/*
 * Holds one URL string as a value with data-class equality.
 */
package com.valnolio.inthegametv.domain.model

data class VideoClipThumbnailUrlItem(
    val url: String
)
