package com.npaw.core.sessions

import com.npaw.shared.core.sessions.Session

/**
 * A request queued by a session until it can be sent.
 */
class SessionRequest(
    val service: String,
    val params: Map<String, String>,
    val session: Session,
    val onSuccessCallback: () -> Unit = {},
    val onFailCallback: () -> Unit = {}
)

/**
 * Told before and after each request of a session.
 */
interface OnSendRequestListener {
    fun willSendRequest(service: String, params: MutableMap<String, String>)
    fun didSendRequest(service: String, params: Map<String, String>, success: Boolean)
}
