/*
 * Coroutine exception handler for plugin teardown that logs any uncaught failure as an error to
 * the core logger, prefixed with a fixed message.
 */
package com.npaw.analytics.video

import com.npaw.shared.extensions.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class DestroyExceptionHandler(
    key: CoroutineExceptionHandler.Key,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        Log.core.error("Error destroying plugin: $exception")
    }
}
