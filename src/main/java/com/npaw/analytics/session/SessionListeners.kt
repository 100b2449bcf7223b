package com.npaw.analytics.session

/** Told when the app session expires. */
fun interface OnSessionExpiredListener {
    fun onSessionExpired()
}

/** Told when the app session was restarted after reaching its maximum duration. */
fun interface OnSessionRestartedListener {
    fun onSessionRestarted()
}
