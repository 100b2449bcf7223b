/*
 * Drives the adapter from session state changes: it detaches the view's listener on stop, stops
 * tracking on expiry or an imminent stop, can restart after a max-duration expiry, and resumes
 * pings once the session is ready.
 */
package com.npaw.analytics.video

import com.npaw.core.sessions.ExpirationManager
import com.npaw.shared.core.sessions.Session

internal class SessionStateListener(
    private val view: VideoAdapter.View,
    private val adapter: VideoAdapter
) : (Session.State, Session.State) -> Unit {
    override fun invoke(
        oldState: Session.State,
        newState: Session.State
    ) {
        // Only the new state picks the branch, and states that are not listed do nothing.
        when (newState) {
            Session.State.STOPPED -> {
                view.removeListener()
            }

            Session.State.EXPIRED, Session.State.WILL_STOP -> {
                // Nothing is stopped unless the flags report initialization.
                if (adapter.flagsState.isInitialized()) {
                    adapter.stop()

                    // A restart needs all three conditions: EXPIRED rather than WILL_STOP, the
                    // MAX_DURATION reason, and the option set to true, so a null option counts as
                    // off.
                    if (newState == Session.State.EXPIRED &&
                        view.expirationReason == ExpirationManager.ExpirationReason.MAX_DURATION &&
                        adapter.combinedOptions.autoRestartOnMaxTimeExpiration == true
                    ) {
                        // Start and join are queued on the task executor, after the stop call
                        // above has returned.
                        adapter.safeExecute(adapter.taskExecutor) {
                            adapter.asyncStart()
                            adapter.asyncJoin()
                        }
                    }
                }
            }

            Session.State.READY -> {
                if (view.pingsRunning) {
                    view.videoPlayerNqsRequestHandler.startPings()
                }
            }

            else -> {}
        }
    }
}
