package com.syritia.adplayer.utils

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * A shared flow for events: tryEmit never fails, and a slow collector loses the oldest events.
 */
internal fun <T> MutableSharedFlowConfigured(): MutableSharedFlow<T> =
    MutableSharedFlow(extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)
