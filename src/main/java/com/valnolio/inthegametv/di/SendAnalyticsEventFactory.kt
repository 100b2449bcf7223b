/*
 * Each call builds a new SendAnalyticsEvent from three RepositoryModule properties, the analytics,
 * channel and user repositories, so it draws on more repository sources than any other factory
 * here.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.analytics.SendAnalyticsEvent

internal object SendAnalyticsEventFactory : () -> SendAnalyticsEvent {
    override fun invoke(): SendAnalyticsEvent {
        return SendAnalyticsEvent(
            analyticsRepository = RepositoryModule.analyticsRepository,
            channelRepository = RepositoryModule.channelRepository,
            userRepository = RepositoryModule.userRepository,
        )
    }
}
