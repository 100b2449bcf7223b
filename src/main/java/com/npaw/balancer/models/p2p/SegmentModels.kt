package com.npaw.balancer.models.p2p

/** Where a stored P2P segment stands. */
enum class SegmentState {
    /** Being downloaded into the store. */
    ACQUIRING,
    READY,
    FAILED,
    /** Dropped from the store. */
    EVICTED,
}

/** Whether this peer leads the download of a segment for the swarm. */
enum class SegmentLeaderRole {
    NONE,
    LEADER,
}
