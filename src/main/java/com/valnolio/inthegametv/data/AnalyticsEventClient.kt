/*
 * Describes the device behind an analytics event; of its three fields, only model may be null.
 */
package com.valnolio.inthegametv.data

data class AnalyticsEventClient(
    val type: String,
    val model: String?,
    val os: String
)
