package com.syritia.adplayermp.analytics

import com.syritia.adplayermp.di.DiProvidable

/**
 * The data about the app, device and session sent along with analytics, crash reports and the
 * config request.
 */
interface AnalyticsDataProvider : DiProvidable {
    fun getData(): Map<String, Any>
}
