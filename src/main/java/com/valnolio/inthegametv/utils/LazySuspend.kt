/*
 * Runs a suspend block once and shares its result among callers. The first caller to store a
 * lazily started Deferred wins, and every caller awaits that stored Deferred.
 */
package com.valnolio.inthegametv.utils

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class LazySuspend<T>(private val block: suspend () -> T){
    private val value = AtomicReference<Deferred<T>?>()

    suspend operator fun invoke(): T {
        val currentDeferred = value.get()

        val deferred: Deferred<T> = currentDeferred?: coroutineScope {
            // The Job is removed so the Deferred is not a child of this caller, and one caller's
            // cancellation does not cancel the shared work. LAZY keeps a losing copy from ever
            // running.
            val created = CoroutineScope(coroutineContext.minusKey(Job)).async(start = CoroutineStart.LAZY) { block() }
            // If another caller stored first, this unstarted copy is cancelled and the stored one
            // is used.
            if (value.compareAndSet(null, created)) created else { created.cancel(); value.get()!! }
        }

        return deferred.await()
    }
}
