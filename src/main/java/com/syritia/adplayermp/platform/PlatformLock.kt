package com.syritia.adplayermp.platform

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * A reentrant lock; [lock] runs a block while holding it.
 */
class PlatformLock {
    val lock: Lock = ReentrantLock()

    inline fun <T> lock(block: () -> T): T = lock.withLock(block)

    inline fun <T> withLock(block: () -> T): T = lock.withLock(block)

    fun lock() = lock.lock()

    fun unlock() = lock.unlock()
}
