package com.npaw.balancer

import com.npaw.balancer.utils.extensions.Log.balancer
import com.npaw.shared.extensions.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Provides a last resource handler of any kind of exception thrown in the balancer API scope.
 */
class BalancerApiScopeExceptionHandler(
    private val balancer: Balancer
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.balancer.error(exception.toString())
        // This handler marks the decision as finished even on failure, then counts a failed API
        // response in the stats collector.
        balancer.core.registerCommonVariable("balancer", "decisionFinished", true)
        balancer.statsCollector.onFailedApiResponse()
    }
}
