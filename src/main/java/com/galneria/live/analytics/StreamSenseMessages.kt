package com.galneria.live.analytics

import com.pm.logs.log.Logger

/**
 * The audience-measurement session of one player (StreamSense labels: ns_st_cl is the clip length,
 * the media type is 111/112/113 for content, 211/212/213 for ads). The measurement SDK is not in
 * the build, so each notification is logged and the session's state is kept.
 */
class StreamSenseMessages private constructor() {

    /** "content" or "ad" while playing, "paused" or "ended" after, "idle" at start. */
    var state = "idle"
        private set
    var mediaType = 0
        private set
    var labels: Map<String, String> = emptyMap()
        private set

    fun notificarContentPlay(labels: Map<String, String>, mediaType: Int) = play("content", labels, mediaType)

    fun notificarAdPlay(labels: Map<String, String>, mediaType: Int) = play("ad", labels, mediaType)

    /** stop ends the clip; otherwise it is paused. */
    fun stopOrPause(stop: Boolean) {
        state = if (stop) "ended" else "paused"
        Logger.log("StreamSense $state")
    }

    private fun play(kind: String, labels: Map<String, String>, mediaType: Int) {
        state = kind
        this.mediaType = mediaType
        this.labels = labels.toMap()
        Logger.log("StreamSense play $kind $mediaType $labels")
    }

    companion object {
        private var instance: StreamSenseMessages? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): StreamSenseMessages = instance ?: StreamSenseMessages().also { instance = it }

        /** Starts a new session for a new player. */
        @JvmStatic
        @Synchronized
        fun resetInstance() {
            instance = StreamSenseMessages()
        }

        @JvmStatic
        @Synchronized
        fun destroyInstance() {
            instance = null
        }
    }
}
