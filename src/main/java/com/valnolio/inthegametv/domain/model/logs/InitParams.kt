/*
 * Initialization arguments logged as content and rendered through the default Gson serialization.
 */
package com.valnolio.inthegametv.domain.model.logs

import android.os.Bundle

/**
 * primaryChannel, virtualChannelsBeforeFiltering and libVersion are nullable yet have no defaults,
 * so every constructor call must pass them explicitly.
 */
data class InitParams(
    val accountId: String,
    val channelSlug: String,
    val userBroadcasterForeignID: String? = null,
    val vars: Map<String, Any> = emptyMap(),
    val savedState: Bundle? = null,
    val primaryChannel: String?,
    val virtualChannelsBeforeFiltering: List<String>?,
    val virtualChannels: List<String>? = null,
    val libVersion: String?
): ILogContent
