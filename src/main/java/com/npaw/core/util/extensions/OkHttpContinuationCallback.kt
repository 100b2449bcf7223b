/*
 * Connects OkHttp's asynchronous callback to a coroutine. A response resumes the continuation with
 * that response, and an IOException resumes it with the error. When used as the cancellation
 * handler, it cancels the underlying call.
 */
package com.npaw.core.util.extensions

import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class OkHttpContinuationCallback(
    private val call: Call,
    private val continuation: CancellableContinuation<Response>
) : Callback,
    Function1<Throwable?, Unit> {

    override fun invoke(cause: Throwable?) {
        // Any error thrown by cancel is swallowed, so the cancellation handler never throws.
        try {
            call.cancel()
        } catch (_: Throwable) {
            // Ignore cancel exception
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        continuation.resumeWithException(e)
    }

    override fun onResponse(call: Call, response: Response) {
        continuation.resume(response)
    }
}
