package com.npaw.core.util

object NPAWUtil {
    private val LIBRARY_PACKAGES = listOf("com.npaw.", "java.", "javax.", "jdk.", "sun.", "kotlin.", "kotlinx.", "dalvik.")

    /**
     * The caller outside this library that triggered the current event, as "Class.method:line",
     * skipping [depth] more of its frames; null when there is none.
     */
    fun getTriggeredEventTrace(depth: Int): String? {
        val frames = Thread.currentThread().stackTrace.filterNot { frame ->
            LIBRARY_PACKAGES.any { frame.className.startsWith(it) }
        }
        val frame = frames.getOrNull(depth) ?: return null
        return "${frame.className}.${frame.methodName}:${frame.lineNumber}"
    }
}
