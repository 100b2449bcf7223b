package com.syritia.adplayermp.config

import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.di.DiProvidable
import kotlinx.coroutines.flow.StateFlow

/**
 * The SDK config in force: the stored one at start, replaced by each downloaded one.
 */
interface SdkConfigProvider : DiProvidable {
    val config: StateFlow<SdkConfig>

    fun onUserConfig(userConfig: UserConfig)

    fun refreshConfig(analyticsDataProvider: AnalyticsDataProvider)
}
