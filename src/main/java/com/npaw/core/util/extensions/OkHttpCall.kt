/*
 * Suspends until OkHttp reports a response or failure for the enqueued call, and cancelling the
 * coroutine cancels the call.
 */
package com.npaw.core.util.extensions

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Response

suspend fun Call.await(): Response = suspendCancellableCoroutine { continuation ->

    val callback = OkHttpContinuationCallback(this@await, continuation)
    this@await.enqueue(callback)

    continuation.invokeOnCancellation(callback)
}
