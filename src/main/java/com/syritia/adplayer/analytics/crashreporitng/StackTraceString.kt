package com.syritia.adplayer.analytics.crashreporitng

/**
 * The printed stack trace of a throwable, with its causes.
 */
internal typealias StackTraceString = String

internal fun StackTraceString(printed: String): StackTraceString = printed
