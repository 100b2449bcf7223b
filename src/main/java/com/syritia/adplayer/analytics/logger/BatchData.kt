/*
 * One batch payload for a session and URL, with its UTC time, retry count, and whether it requires
 * a charger or allows metered networks.
 */
package com.syritia.adplayer.analytics.logger

import com.syritia.adplayermp.utils.SessionId

data class BatchData(
    val sessionId: SessionId,
    val url: String,
    val data: Map<String, Any>,
    val timeUtc: Long,
    val retries: Int,
    val requireCharger: Boolean,
    val allowMeteredNetworks: Boolean,
)
