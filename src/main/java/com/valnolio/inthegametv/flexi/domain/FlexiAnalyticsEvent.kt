/*
 * Holds the analytics URLs requested when one event is emitted.
 */
package com.valnolio.inthegametv.flexi.domain

data class FlexiAnalyticsEvent(
    val analyticsUrls: List<String>,
)
