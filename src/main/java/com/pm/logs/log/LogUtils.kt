package com.pm.logs.log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** The separator between the parts of a log: a new line in block mode, a bar in line mode. */
fun getblockOrLineChar(blockOrLine: Boolean): String = if (blockOrLine) "\n" else " | "

/**
 * Thrown and caught by the Logger to read its caller from the stack: the first frame outside the
 * logging classes names the header, and complete adds the frames below it.
 */
class InfoException(private val complete: Boolean) : Exception() {
    private companion object {
        val LOGGING = listOf(InfoException::class.java, Logger::class.java, LogsCatalog::class.java)
    }

    fun getMessageyPaquete(blockOrLine: Boolean): Pair<String, String>? {
        val frames = stackTrace.dropWhile { frame -> LOGGING.any { frame.className == it.name || frame.className.startsWith(it.name + "$") } }
        val caller = frames.firstOrNull() ?: return null
        val header = (if (complete) frames else listOf(caller))
            .joinToString(getblockOrLineChar(blockOrLine)) { "${it.className}.${it.methodName}(${it.fileName}:${it.lineNumber})" }
        return Pair(header, caller.className.substringBeforeLast('.', ""))
    }
}

/** Logs every lifecycle event of the owner it observes, under the given label. */
class Life(private val label: String) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        LogsCatalog.LIFECYCLE.log("$label$event")
    }
}
