package com.npaw.shared.core

/**
 * Where [NpawCore.pushData] hands an event: the live NQS service, the offline store, or nowhere.
 */
enum class EventConsumer {
    NQS,
    OFFLINE,
    BLACK_HOLE
}
