/*
 * Immutable record of one captured exception, with its time, URL, message, stack trace, hash,
 * session, SDK version code and extra key-value data.
 */
package com.syritia.adplayer.analytics.crashreporitng

import com.syritia.adplayermp.utils.SessionId

data class ExceptionInfo(
    val timeEpochUtc: Long,
    val url: String,
    val message: String,
    val stackTrace: String,
    val hash: String,
    val sessionId: SessionId,
    val sdkVersionCode: Int,
    val data: Map<String, Any>
)
