package com.syritia.adplayermp.utils

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

enum class RetryStrategy {
    /** The wait doubles with each try: base, 2 x base, 4 x base... */
    EXPONENTIAL {
        override fun calculateDelay(tryNumber: Int, baseIntervalMilli: Long): Long =
            baseIntervalMilli shl (tryNumber - 1).coerceIn(0, 30)
    };

    abstract fun calculateDelay(tryNumber: Int, baseIntervalMilli: Long): Long
}

private const val DEFAULT_RETRY_BASE_MILLI = 1000L

/**
 * What a [retryOperation] block runs in: the operation's scope, and [retry] to schedule the next
 * try after a failure (false when the tries are used up).
 */
class RetryScope internal constructor(scope: CoroutineScope, private val operation: RetryOperation) :
    CoroutineScope by scope {
    fun retry(): Boolean = operation.operationFailed(this)
}

/**
 * Runs [block] after [initialDelayMilli]; the block calls retry() on failure. Returns once the
 * last try has ended.
 */
suspend fun retryOperation(
    retries: Int,
    initialDelayMilli: Long,
    baseIntervalMilli: Long,
    retryStrategy: RetryStrategy,
    requireNetwork: Boolean,
    block: suspend RetryScope.() -> Unit
) = coroutineScope {
    RetryOperation(retries, baseIntervalMilli, retryStrategy, requireNetwork) {
        RetryScope(this@coroutineScope, this).block()
    }.startImpl(initialDelayMilli)
}

/**
 * Runs [block] with up to this many tries; with [retryOnException] an exception of the block
 * schedules the next try, and the last one's exception is thrown to the caller.
 */
suspend fun Int.retryOperation(retryOnException: Boolean = false, block: suspend (RetryOperation) -> Unit) =
    coroutineScope {
        RetryOperation(this@retryOperation, DEFAULT_RETRY_BASE_MILLI, RetryStrategy.EXPONENTIAL) {
            try {
                block(this)
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                if (!retryOnException || !operationFailed(this@coroutineScope)) throw t
            }
        }.startImpl(0L)
    }
