package com.valnolio.inthegametv.utils

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class LazySuspend<T>(private val block: suspend () -> T){
    private val value = AtomicReference<Deferred<T>?>()

    suspend operator fun invoke(): T {
        val currentDeferred = value.get()

        val deferred: Deferred<T> = currentDeferred?: coroutineScope {
            // The first Deferred stored wins, so concurrent and later callers all await one shared
            // run of block.
            value.updateAndGet { it ?: async { block() } }!!
        }

        return deferred.await()
    }
}
