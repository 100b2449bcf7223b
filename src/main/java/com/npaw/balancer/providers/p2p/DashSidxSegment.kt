package com.npaw.balancer.providers.p2p

/**
 * One referenced segment: an inclusive byte range, plus a start time and duration in timescale
 * units.
 */
internal data class DashSidxSegment(
    val start: Long,
    val endInclusive: Long,
    val presentationTimeUnits: Long,
    val durationUnits: Long)
