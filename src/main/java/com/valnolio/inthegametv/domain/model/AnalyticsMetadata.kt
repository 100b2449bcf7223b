/*
 * Groups four required, non-null device strings: country, os, model, deviceType.
 */
package com.valnolio.inthegametv.domain.model

data class AnalyticsMetadata(
    val country: String,
    val os: String,
    val model: String,
    val deviceType: String
)
