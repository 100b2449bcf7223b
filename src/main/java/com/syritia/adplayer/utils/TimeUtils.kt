package com.syritia.adplayer.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object TimeUtils {
    val currentTimeZone: TimeZone
        get() = TimeZone.getDefault()

    fun getCurrentTimeUtc(): Long = System.currentTimeMillis()
}

/**
 * This epoch time in ISO 8601 with the zone's offset, e.g. 2024-05-01T12:00:00.000+02:00.
 */
internal fun Long.toIos8601WithTimezone(timeZone: TimeZone): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).apply { this.timeZone = timeZone }.format(Date(this))
