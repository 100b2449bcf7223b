/*
 * Builds ITGService and ITGAnalyticsService clients against the current environment's apiBaseURL,
 * and also gives the shared ITGPreferences to the authorized and analytics variants. Each getter
 * calls its provider again, so every read creates a new client and picks up any environment set
 * later through LibraryModule.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.network.ITGAnalyticsService
import com.valnolio.inthegametv.network.ITGService

internal object NetworkManager {
    private fun provideCommonService(): ITGService = ITGService.create(
            LibraryModule.environment.apiBaseURL
    )

    internal val baseService: ITGService
        get() = provideCommonService()

    private fun provideAuthorizedService(): ITGService = ITGService.create(
            LibraryModule.environment.apiBaseURL,
            ITGPreferencesModule.ITGPreferences
    )

    /**
     * Same arguments as the authorized service plus a third one, 3_000L.
     */
    private fun provideAuthorizedServiceShortTimeout(): ITGService = ITGService.create(
            LibraryModule.environment.apiBaseURL,
            ITGPreferencesModule.ITGPreferences,
            3_000L
    )

    private fun provideAnalyticsService(): ITGAnalyticsService = ITGAnalyticsService.create(
            LibraryModule.environment.apiBaseURL,
            ITGPreferencesModule.ITGPreferences,
            enableLogging = false
    )

    internal val analyticsService: ITGAnalyticsService
        get() = provideAnalyticsService()

    internal val authorizedService: ITGService
        get() = provideAuthorizedService()

    internal val authorizedServiceShortTimeout: ITGService
        get() = provideAuthorizedServiceShortTimeout()
}
