package com.valnolio.inthegametv.utils

import okhttp3.Response
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.roundToLong

object DateUtils {
    private const val DATE_HEADER = "Date"
    /**
     * Evaluates to 3,600,000 as a Float, so the division keeps fractional hours.
     */
    private const val MILLIS_IN_HOUR = 1000 * 60 * 60.toFloat()

    /**
     * Matches the HTTP Date header layout; Locale.US keeps day and month names in English whatever
     * the device locale.
     */
    private val DEFAULT_DATE_FORMAT = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)

    /**
     * Convert date string into unix timestamp
     * Accepts a date-time with zone or offset, for example
     * 2017-07-21T17:32:28.9999999Z and 2017-07-21T17:32:28Z.
     * @return Milliseconds from Unix epoch or null if the string is null or can't be parsed.
     */
    fun String?.parseDateToUnixTimestamp(): Long? {
        return try {
            this?.let {
                // The UTC LocalDateTime round trip keeps the same instant, which the zone or
                // offset in the string determines.
                LocalDateTime.ofInstant(ZonedDateTime.parse(it).toInstant(), ZoneOffset.UTC)
                    .toInstant(ZoneOffset.UTC)
                    .toEpochMilli()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Rounds to the nearest hour with a floor of 1: 5,400,000 ms gives 2, and 0 or a negative
     * value gives 1.
     */
    fun Long.millisToHours() = (this / MILLIS_IN_HOUR).roundToLong().coerceAtLeast(1)

    /**
     * Extract date header from response
     * @return Milliseconds from Unix epoch or null if an error occurred.
     */
    val Response.dateHeader: Long?
        get() = try {
            // A missing header passes null to parse, which throws, so the getter returns null.
            val dateString = header(DATE_HEADER)
            ZonedDateTime.parse(dateString, DEFAULT_DATE_FORMAT)
                .toInstant()
                .toEpochMilli()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }

    /**
     * Extract date header from response
     * @return Milliseconds from Unix epoch or null if an error occurred.
     */
    val retrofit2.Response<*>.dateHeader: Long?
        get() = try {
            val dateString = headers()[DATE_HEADER]
            ZonedDateTime.parse(dateString, DEFAULT_DATE_FORMAT)
                .toInstant()
                .toEpochMilli()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
}
