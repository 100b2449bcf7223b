package com.cyvirix.video.model

/** What a player tells its PlayerEvents listeners. */
enum class PlayerEvent {
    READY,
    PLAYED,
    PAUSED,
    SEEKED,
    POSITION_UPDATED,
    COMPLETED,
    ERROR,
    DESTROYED,
}
