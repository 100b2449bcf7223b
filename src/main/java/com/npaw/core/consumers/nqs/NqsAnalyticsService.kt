/*
 * Sends analytics events to NQS over OkHttp and creates the CoreSession objects that load the NQS
 * config through the FastData service. Live events are sent on [coroutineScope] and report through
 * callbacks, while offline batches use a suspending call that returns whether NQS accepted them.
 * Both go through execute, and once destroy() has run no new request is made.
 */
package com.npaw.core.consumers.nqs

import com.npaw.core.consumers.nqs.fastdata.FastDataService
import com.npaw.core.data.DataEvent
import com.npaw.core.data.OfflineEvent
import com.npaw.core.sessions.CoreSession
import com.npaw.core.util.extensions.await
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.core.nqs.Config
import com.npaw.shared.extensions.Log
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

/**
 * Sends events to NQS, the live service at the host of each session's config, and makes the core
 * sessions, which fetch that config.
 */
class NqsAnalyticsService(
    private val coroutineScope: CoroutineScope,
    private val fastDataService: FastDataService,
    private val httpClient: OkHttpClient,
    private val userAgent: String,
    private val onConfigLoaded: (Config) -> Unit
) {
    @Volatile
    private var destroyed = false

    internal fun generateNewSession(): CoreSession = CoreSession(fastDataService, onConfigLoaded = onConfigLoaded)

    fun send(event: DataEvent, method: HttpMethod, onSuccess: () -> Unit, onFail: () -> Unit) {
        // Once destroyed, the fail callback runs at once on the caller's thread and nothing is
        // launched.
        if (destroyed) return onFail()
        coroutineScope.launch {
            if (execute(NqsLiveEventRequest(event, method))) {
                // The session is told only after a 2xx answer, before the caller's success
                // callback.
                event.session.onRequestSent()
                onSuccess()
            } else {
                onFail()
            }
        }
    }

    /** Sends stored events in one request; true when NQS took them. */
    suspend fun send(offlineEvent: OfflineEvent): Boolean = !destroyed && execute(NqsOfflineEventRequest(offlineEvent))

    private suspend fun execute(request: NqsEventRequest): Boolean = try {
        // A non-2xx status becomes an IOException, so network errors and bad statuses share one
        // path that logs, calls the request's fail callback and returns false.
        httpClient.newCall(request.buildRequestOrThrow(userAgent)).await().use { response ->
            if (!response.isSuccessful) throw IOException("NQS answered ${response.code}")
        }
        request.onSuccessCallback()
        true
    } catch (e: Exception) {
        Log.core.warn("Request ${request.event.name} failed: ${e.message}")
        request.onFailCallback(e)
        false
    }

    fun destroy() {
        destroyed = true
    }
}
