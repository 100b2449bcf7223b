package com.npaw.balancer.models.stats

/** Bytes that the CDNs delivered. */
class CdnStats {
    @Volatile var totalDownloadedBytes: Long? = null
}

/** Bytes that P2P delivered and served. */
class P2pStats {
    @Volatile var downloadedBytes: Long? = null
    @Volatile var uploadedBytes: Long? = null
}

/**
 * What the balancer has measured.
 */
class BalancerStats {
    val cdnStats = CdnStats()
    val p2pStats = P2pStats()
    /** Ms of the last video segment, as the manifest tells. */
    @Volatile var segmentDuration: Long? = null
}
