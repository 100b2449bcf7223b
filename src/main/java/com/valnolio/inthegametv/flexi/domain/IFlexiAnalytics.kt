/*
 * Declares a suspending sink that takes one flexi analytics event at a time.
 */
package com.valnolio.inthegametv.flexi.domain

interface IFlexiAnalytics {

    suspend fun emit(flexiAnalyticsEvent: FlexiAnalyticsEvent)
}
