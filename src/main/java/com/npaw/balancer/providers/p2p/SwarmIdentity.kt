package com.npaw.balancer.providers.p2p

/**
 * Identity of a swarm, together with the source it was derived from
 * and the raw resource URL.
 */
data class SwarmIdentity(
    val canonicalId: String,
    val source: Source,
    val rawResourceUrl: String
) {
    enum class Source {
        VIDEO_ID,
        HLS_MASTER,
        DASH_MPD,
        URL_FALLBACK
    }
}
