/*
 * Records when requests are sent and marks the owning session EXPIRED after an idle gap longer
 * than timeoutMs, or once the time since the first request exceeds maxDurationMs. Times come from
 * the monotonic elapsedRealtime clock, so wall-clock changes do not affect expiry.
 */
package com.npaw.core.sessions

import android.os.SystemClock
import com.npaw.shared.core.sessions.Session

internal class ExpirationManager(
    private val session: Session,
    private var timeoutMs: Long,
    private var maxDurationMs: Long
) {
    enum class ExpirationReason {
        NONE,
        IDLE,
        MAX_DURATION
    }

    private var lastRequestTime: Long? = null
    private var firstRequestTime: Long? = null
    private var isExpired = false
    var expirationReason: ExpirationReason = ExpirationReason.NONE
        private set

    fun onRequestSent() {
        val now = SystemClock.elapsedRealtime()
        // Set only once, so the maximum duration is measured from the first request.
        if (firstRequestTime == null) {
            firstRequestTime = now
        }
        synchronized(this) {
            lastRequestTime = now
        }
    }

    @Synchronized
    fun checkExpiration(currentExpirationTimeoutMs: Long? = null) {
        // Callers can pass a fresh timeout on each check, and it replaces the stored one.
        if (currentExpirationTimeoutMs != null && currentExpirationTimeoutMs != timeoutMs) {
            timeoutMs = currentExpirationTimeoutMs
        }
        val now = SystemClock.elapsedRealtime()
        // Idle is tested first, so when both limits are exceeded the reason is IDLE; with
        // timeoutMs 120000 and the last request 150000 ms ago, the session expires as IDLE.
        if (lastRequestTime != null && (now - lastRequestTime!!) > timeoutMs) {
            isExpired = true
            expirationReason = ExpirationReason.IDLE
            session.updateState(Session.State.EXPIRED)
        } else if (firstRequestTime != null && (now - firstRequestTime!!) > maxDurationMs) {
            isExpired = true
            expirationReason = ExpirationReason.MAX_DURATION
            session.updateState(Session.State.EXPIRED)
        }
    }

    /**
     * Once set, the expired flag is never cleared here.
     */
    fun isExpired(): Boolean {
        checkExpiration()
        return isExpired
    }
}
