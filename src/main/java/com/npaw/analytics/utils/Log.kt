package com.npaw.analytics.utils

import com.npaw.shared.extensions.Logger
import com.npaw.shared.extensions.Log as SharedLog

/**
 * The analytics module's logger, read as `Log.analytics` once imported.
 */
object Log {
    private val analyticsLogger = Logger("Analytics")

    val SharedLog.analytics: Logger
        get() = analyticsLogger
}
