/*
 * Checks Logger against Robolectric's ShadowLog, which keeps each Log call by tag. A short message
 * is written as one line that names the calling class and method, a long one is split into several
 * lines, and after Logger.init with false nothing is written.
 */
package com.pm.logs.log

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggerTest {

    @Test
    fun logsUnderItsTagWithTheCallerAndSplitsLongMessages() {
        Logger.init(RuntimeEnvironment.getApplication(), true, "TEST")
        ShadowLog.clear()
        Logger.log("hola")
        val line = ShadowLog.getLogsForTag("TEST").single().msg
        assertTrue(line, line.contains("LoggerTest.logsUnderItsTagWithTheCallerAndSplitsLongMessages"))
        assertTrue(line.endsWith("hola"))

        ShadowLog.clear()
        Logger.log("x".repeat(8000))
        // Chunks of 3500 characters, the later ones marked as continuations.
        val chunks = ShadowLog.getLogsForTag("TEST").map { it.msg }
        // 8000 characters split as 3500 + 3500 + 1000 give three lines.
        assertEquals(3, chunks.size)
        assertTrue(chunks.drop(1).all { it.startsWith("\u2234") })

        ShadowLog.clear()
        // The log is cleared again after init, so anything init itself writes is not counted as
        // output of log("nada").
        Logger.init(RuntimeEnvironment.getApplication(), false, "TEST")
        ShadowLog.clear()
        Logger.log("nada")
        assertTrue(ShadowLog.getLogsForTag("TEST").isEmpty())
    }
}
