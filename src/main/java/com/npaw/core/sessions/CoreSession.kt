/*
 * Fetches this session's config from the fast-data service on a background IO coroutine while the
 * session is in INIT state, and moves it to READY once a config with a non-empty token arrives.
 * Attempts are throttled by retryInterval, and an atomic flag keeps at most one request in flight.
 * Construction triggers the first attempt through init().
 */
package com.npaw.core.sessions

import com.npaw.core.consumers.nqs.fastdata.FastDataService
import com.npaw.shared.core.nqs.Config
import com.npaw.shared.core.sessions.Session
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * CoreSession is used to handle [Config] requests to NQS while the session is in INIT state
 * (see [com.npaw.core.consumers.nqs.fastdata.FastDataService.requestConfig])
 */
internal class CoreSession(
    private val fastDataService: FastDataService,
    private val retryInterval: Long = 1000L,
    private val onConfigLoaded: ((Config) -> Unit)? = null
) : Session(fastDataService.defaultFastDataConfig, null) {

    /**
     * Starting at 0 lets the first attempt pass the interval check.
     */
    private var lastRequestTime = 0L
    private val isRequestingConfig = AtomicBoolean(false)

    init {
        init()
    }

    override fun init() {
        requestConfig()
    }

    private fun requestConfig() {
        val now = System.currentTimeMillis()

        // With retryInterval 1000, a call 400 ms after the last attempt does nothing.
        if (currentState == State.INIT && (now - lastRequestTime) >= retryInterval) {
            // Only the caller that flips the flag launches a request; concurrent callers return at
            // once.
            if (isRequestingConfig.compareAndSet(false, true)) {
                lastRequestTime = now

                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val fastDataConfig = fastDataService.requestConfig()
                        // A null or empty token counts as failure, so the session stays in INIT.
                        if (fastDataConfig.token.isNullOrEmpty()) {
                            updateState(State.INIT)
                        } else {
                            setConfig(fastDataConfig)
                            onConfigLoaded?.invoke(fastDataConfig)

                            // Promotes only from INIT, so a state set elsewhere in the meantime is
                            // not overwritten.
                            if (state == State.INIT) {
                                updateState(State.READY)
                            }
                        }
                    } catch (e: Exception) {
                        updateState(State.INIT)
                    }
                }.invokeOnCompletion {
                    // Runs after success or exception alike, so a later attempt is never blocked.
                    isRequestingConfig.set(false)
                }
            }
        }
    }
}
