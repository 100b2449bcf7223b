package com.npaw.core.util.thread

import android.os.Handler
import android.os.Looper
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

object TaskUtil {
    /**
     * Runs [block] on [looper]'s thread and returns its value, waiting at most [timeoutMs];
     * directly when already on that thread. A timeout or failure throws.
     */
    fun <T> runSyncIn(looper: Looper, timeoutMs: Long = 1000L, block: () -> T): T {
        if (Looper.myLooper() == looper) return block()
        val task = FutureTask(block)
        Handler(looper).post(task)
        return task.get(timeoutMs, TimeUnit.MILLISECONDS)
    }
}
