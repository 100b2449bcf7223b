/*
 * Parses an OkHttp response's Date header into epoch milliseconds, and yields null when the header
 * is missing or can't be parsed.
 */
package com.valnolio.storket.util

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import okhttp3.Response

object OkHttpUtil {

    /**
     * Locale.US keeps day and month names in English whatever the device locale is.
     */
    private val DEFAULT_DATE_FORMAT =
        DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)
    private const val DATE_HEADER = "Date"

    fun Response.getDateHeader(): Long? {
        return try {
            val dateValue = header(DATE_HEADER)
            ZonedDateTime.parse(dateValue, DEFAULT_DATE_FORMAT).toInstant().toEpochMilli()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
