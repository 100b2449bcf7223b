package com.npaw.analytics.video

import com.npaw.core.sessions.VideoSession

/**
 * A request of a video view queued until it can be sent.
 */
internal class VideoAnalyticsRequest(
    val service: String,
    val params: Map<String, String>,
    val videoSession: VideoSession,
    val onSuccessCallback: (() -> Unit)? = null,
    val onFailCallback: (() -> Unit)? = null,
)

/** The params a live view needs before its start is sent. */
internal val REQUIRED_METADATA_LIVE = arrayOf("title", "resource")

/** The params a VoD view needs before its start is sent. */
internal val REQUIRED_METADATA_VOD = arrayOf("title", "resource", "mediaDuration")
