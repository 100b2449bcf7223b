/*
 * A thread factory made through its Builder that numbers threads from 1 per factory instance; its
 * daemon threads do not keep the process alive.
 */
package com.npaw.core.util.thread

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicLong

/**
 * Makes daemon threads named "<namingPattern>-<n>".
 */
class BasicThreadFactory private constructor(private val namingPattern: String) : ThreadFactory {
    /**
     * Atomic so concurrent newThread calls never share a number.
     */
    private val count = AtomicLong()

    override fun newThread(runnable: Runnable): Thread =
        Thread(runnable, "$namingPattern-${count.incrementAndGet()}").apply { isDaemon = true }

    class Builder {
        private var namingPattern = "npaw"

        fun namingPattern(namingPattern: String) = apply { this.namingPattern = namingPattern }

        fun build() = BasicThreadFactory(namingPattern)
    }
}
