package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.FetchPauseAdClock

/**
 * Pulls two dependencies from UseCaseModule rather than calling their factories directly.
 */
internal object FetchPauseAdClockFactory :
    () -> FetchPauseAdClock {
    override fun invoke() = FetchPauseAdClock(
        RepositoryModule.channelRepository,
        UseCaseModule.validateOncePerUser,
        UseCaseModule.checkCapping
    )
}
