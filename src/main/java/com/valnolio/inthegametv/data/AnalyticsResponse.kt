/*
 * Wraps one non-null status string and no other data.
 */
package com.valnolio.inthegametv.data

data class AnalyticsResponse(
    val status: String
)
