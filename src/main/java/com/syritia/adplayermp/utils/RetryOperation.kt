package com.syritia.adplayermp.utils

import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkManager
import com.syritia.adplayermp.platform.log
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class RetryOperation(
    private val retries: Int,
    private val baseIntervalMilli: Long,
    private val retryStrategy: RetryStrategy,
    private val requireNetwork: Boolean = false,
    private val operation: suspend RetryOperation.() -> Unit
) {
    // Resolved lazily from the DI container, guarded by its shared lock
    private val networkManager : NetworkManager by lock.lock.withLock {
        di.inject(NetworkManager::class)
    }

    var tryNumber = 0
        private set

    /**
     * The hash code tells apart log lines from concurrent instances.
     */
    private val TAG = "RetryOperation" + this.hashCode()

    init {
        log(TAG, "RetryOperation(retries=$retries, baseIntervalMilli=$baseIntervalMilli, retryStrategy=$retryStrategy, requireNetwork=$requireNetwork)")
    }

    fun operationFailed(
        parentScope: CoroutineScope
    ) : Boolean {
        log(TAG, "operationFailed($tryNumber) called")

        // The counter rises before the check, so retries caps the total attempts: with retries =
        // 3, two failures reschedule and the third returns false.
        tryNumber += 1
        if (tryNumber < retries) {
            val waitMilli = retryStrategy.calculateDelay(tryNumber, baseIntervalMilli)
            log(TAG, "retryOperation: try $tryNumber, delay $waitMilli milli")

            // The retry runs in the caller's scope, so cancelling that scope drops the pending
            // retry.
            parentScope.launch {
                startImpl(waitMilli)
            }
            return true
        }

        return false
    }

    internal suspend fun startImpl(delayMillis: Long)
    {
        delay(delayMillis)

        log(TAG, "startImpl: try $tryNumber, waited $delayMillis milli")

        if (requireNetwork) {
            var canRunFlag = false
            // Waits for the first connected value; the operation then runs outside the
            // collection, so later connectivity changes do not cancel it.
            canRunFlag = networkManager.isConnected().first { connected -> connected }
            // Run the operation once, as soon as the network is available
            if (canRunFlag) {
                operation()
            }
        } else {
            log(TAG, "startImpl: Can run. trying...")
            operation()
        }
    }
}
