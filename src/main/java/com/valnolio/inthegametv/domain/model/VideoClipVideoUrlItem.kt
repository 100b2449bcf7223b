/*
 * Value pairing a video URL with its bitrate as a Long.
 */
package com.valnolio.inthegametv.domain.model

data class VideoClipVideoUrlItem(
    val url: String,
    val bitrate: Long
)
