/*
 * One global threshold that every Logger checks on each call, so a change to Log.level takes
 * effect at once for all modules.
 */
package com.npaw.shared.extensions

/**
 * The library's logs, one [Logger] per module, written to logcat under "NPAW-<name>" up to [level].
 */
object Log {
    /**
     * Ordered by detail: a message prints when its level is at or below level. For example,
     * WARNING prints at INFO but not at ERROR.
     */
    enum class Level { SILENT, ERROR, WARNING, INFO, DEBUG, VERBOSE }

    @JvmStatic
    @Volatile
    var level: Level = Level.ERROR

    val core = Logger("Core")
}

class Logger(val name: String) {
    private val tag = "NPAW-$name"

    fun error(message: String) = log(Log.Level.ERROR, message)
    fun warn(message: String) = log(Log.Level.WARNING, message)
    fun info(message: String) = log(Log.Level.INFO, message)
    /**
     * The lambda runs only when INFO is enabled, so a costly message is not built otherwise.
     */
    fun info(message: () -> String) {
        if (Log.Level.INFO <= Log.level) info(message())
    }
    fun debug(message: String) = log(Log.Level.DEBUG, message)
    fun verbose(message: String) = log(Log.Level.VERBOSE, message)

    private fun log(level: Log.Level, message: String) {
        if (level == Log.Level.SILENT || level > Log.level) return
        when (level) {
            Log.Level.ERROR -> android.util.Log.e(tag, message)
            Log.Level.WARNING -> android.util.Log.w(tag, message)
            Log.Level.INFO -> android.util.Log.i(tag, message)
            Log.Level.DEBUG -> android.util.Log.d(tag, message)
            else -> android.util.Log.v(tag, message)
        }
    }
}
