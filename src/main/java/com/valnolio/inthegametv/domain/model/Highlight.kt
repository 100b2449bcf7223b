/*
 * Describes a moment in a game together with its video and thumbnail sources.
 */
package com.valnolio.inthegametv.domain.model

data class Highlight(
    val label: String,
    val description: String,
    val gameClock: Long,
    val videoClipVideoURLs: List<VideoClipVideoUrlItem>,
    val videoClipThumbnailURLs: List<VideoClipThumbnailUrlItem>
) {
    /**
     * Picks the highest-bitrate video URL, or an empty string if there are none.
     */
    fun getVideoUrl() = videoClipVideoURLs.maxByOrNull { it.bitrate }?.url.orEmpty()
    fun getVideoThumbnail() = videoClipThumbnailURLs.firstOrNull()?.url.orEmpty()
}
