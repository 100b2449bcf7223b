/*
 * Restarts tracking by stopping the adapter, then starting and joining again, in that order.
 */
package com.npaw.analytics.video

internal class SessionRestartedAction(
    private val adapter: VideoAdapter,
) : () -> Unit {
    override fun invoke() {
        adapter.stop()
        adapter.asyncStart()
        adapter.asyncJoin()
    }
}
