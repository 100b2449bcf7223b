/*
 * Coroutine exception handler that logs any uncaught coroutine failure as an error through the
 * analytics logger.
 */
package com.npaw.analytics.video

import com.npaw.analytics.utils.Log.analytics
import com.npaw.shared.extensions.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class AnalyticsExceptionHandler(
    key: CoroutineExceptionHandler.Key,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
        // Only the exception's toString text is logged, so the stack trace is not recorded.
        Log.analytics.error(exception.toString())
    }
}
