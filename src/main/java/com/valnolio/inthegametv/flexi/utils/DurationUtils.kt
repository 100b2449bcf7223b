package com.valnolio.inthegametv.flexi.utils

import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

object DurationUtils {
    // Parse time duration string into seconds
    // Allowed strings can be in HH:mm:ss or HH:mm:ss.SSS format
    fun parseDuration(str: String?): Int? {
        // Whole seconds are tried first, then milliseconds, which are dropped: 01:02:03.500 gives
        // 3723. Null or any other format gives null.
        return try {
            LocalTime.parse(str, DateTimeFormatter. ofPattern("HH:mm:ss", Locale.US)).toSecondOfDay()
        } catch (e: Exception) {
            try {
                LocalTime.parse(str, DateTimeFormatter. ofPattern("HH:mm:ss.SSS", Locale.US)).toSecondOfDay()
            } catch (e: Exception) {
                null
            }
        }
    }
}
