package com.npaw.core.sessions

import com.npaw.shared.core.sessions.Session

/**
 * Session class to provide the needed data for a video. Connected to a [RootSession] which is the session of root.
 * @param viewId - Id of the view
 * @param rootSession - Session bound to the parent root
 */
internal open class VideoSession(val viewId: Long, rootSession: Session) :
    Session(rootSession.config, rootSession) {

    /**
     * Two minutes is 120,000 ms and one day is 86,400,000 ms.
     */
    companion object {
        private const val DEFAULT_SESSION_TIMEOUT_MS = 2 * 60 * 1000L
        private const val DEFAULT_MAX_DURATION_SESSION_MS = 24 * 60 * 60 * 1000L
    }

    /**
     * The duration cap is fixed at one day. The idle timeout is read from config here and
     * refreshed on every check.
     */
    private val expirationManager: ExpirationManager? =
        ExpirationManager(this, sessionTimeoutMs, DEFAULT_MAX_DURATION_SESSION_MS)

    override fun onRequestSent() {
        super.onRequestSent()
        expirationManager?.onRequestSent()
    }

    private val sessionTimeoutMs: Long
        get() {
            // videoTime overrides sessionTime. Values are seconds, so 30 gives 30,000 ms. Zero or
            // a negative value falls back to two minutes.
            val sessionTime: Int = config.videoTime ?: config.sessionTime

            return if (sessionTime > 0) {
                sessionTime * 1000L
            } else {
                DEFAULT_SESSION_TIMEOUT_MS
            }
        }

    override fun getState(): State {
        // Passing the current timeout lets a config change take effect on the next state read.
        expirationManager?.checkExpiration(sessionTimeoutMs)
        return currentState
    }

    override fun getValue(): String {
        return "${root}_${viewId}"
    }

    override fun isActive(): Boolean {
        expirationManager?.checkExpiration(sessionTimeoutMs)
        return super.isActive()
    }

    override fun isExpired(): Boolean {
        expirationManager?.checkExpiration(sessionTimeoutMs)
        return super.isExpired()
    }

    fun getExpirationReason(): ExpirationManager.ExpirationReason? {
        return expirationManager?.expirationReason
    }
}
