package com.npaw.balancer.providers.p2p

/**
 * Holds a sidx box's timescale and its referenced segment ranges, in order.
 */
internal data class DashSidxIndex(
    val timescale: Long,
    val segments: List<DashSidxSegment>)
