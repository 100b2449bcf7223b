/*
 * Moves events between the offline database and NQS. store() writes one event in the background
 * and reports through callbacks, and sendOfflineEvents() drains this account's rows in batches
 * once the core's current session is active. Batches go in id order and a batch's rows are deleted
 * only after NQS accepts it, so a failed send leaves them stored for the next call.
 */
package com.npaw.core.consumers.persistance

import com.npaw.core.CoreAnalytics
import com.npaw.core.consumers.nqs.NqsAnalyticsService
import com.npaw.core.consumers.persistance.db.DataEventDatabaseRepository
import com.npaw.core.data.DataEvent
import com.npaw.core.data.OfflineEvent
import com.npaw.shared.core.sessions.Session
import com.npaw.shared.extensions.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Keeps events in the offline store and later sends them to NQS in batches, with a session of
 * the core that has its config.
 */
class OfflineEventsController(
    private val accountCode: String,
    private val coroutineScope: CoroutineScope,
    private val repository: DataEventDatabaseRepository,
    private val nqsService: NqsAnalyticsService,
    private val coreAnalytics: CoreAnalytics
) {
    fun store(event: DataEvent, onSuccess: () -> Unit, onFail: () -> Unit) {
        coroutineScope.launch {
            try {
                repository.insert(event)
                onSuccess()
            } catch (e: Exception) {
                Log.core.error("Could not store offline event ${event.name}: ${e.message}")
                onFail()
            }
        }
    }

    /**
     * Sends the stored events, [BATCH_SIZE] a request, deleting each batch NQS takes. Returns the
     * number of events still stored.
     */
    suspend fun sendOfflineEvents(): Int {
        // With no active session within the timeout nothing is sent, and the current count is
        // returned.
        val session = readySession() ?: return repository.count(accountCode)
        while (true) {
            val batch = repository.getAll(accountCode, BATCH_SIZE)
            if (batch.isEmpty()) break
            val offlineEvent = OfflineEvent(accountCode, batch.map { repository.toDataEvent(it, session) }, session)
            // A failed batch ends the loop instead of skipping to newer rows, which keeps the
            // oldest-first order.
            if (!nqsService.send(offlineEvent)) break
            repository.delete(batch.map { it.id })
        }
        return repository.count(accountCode)
    }

    private suspend fun readySession(): Session? = withTimeoutOrNull(CONFIG_TIMEOUT_MS) {
        var session = coreAnalytics.session
        // Polls every 50 ms, calling init() and reading coreAnalytics.session again each round
        // since the current session may be replaced; after 10 s withTimeoutOrNull gives null.
        while (!session.isActive) {
            session.init()
            delay(50)
            session = coreAnalytics.session
        }
        session
    }

    private companion object {
        const val BATCH_SIZE = 50
        const val CONFIG_TIMEOUT_MS = 10_000L
    }
}
