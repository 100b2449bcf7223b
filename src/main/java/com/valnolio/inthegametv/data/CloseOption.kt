package com.valnolio.inthegametv.data

/**
 * How long a user closed the overlay for: OPEN and NEXT keep it open, WEEK, DAY and EIGHT_HOURS
 * close it for that period, FOREVER with no end. Stored by name.
 */
enum class CloseOption {
    OPEN, NEXT, WEEK, DAY, EIGHT_HOURS, FOREVER
}
