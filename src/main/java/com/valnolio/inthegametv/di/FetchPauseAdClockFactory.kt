/*
 * Each call invokes ValidateOncePerUserFactory and CheckCappingFactory, so FetchPauseAdClock
 * receives newly built instances after the channel repository.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.FetchPauseAdClock

/**
 * Pulls two dependencies from their factories.
 */
internal object FetchPauseAdClockFactory :
    () -> FetchPauseAdClock {
    override fun invoke() = FetchPauseAdClock(
        RepositoryModule.channelRepository,
        ValidateOncePerUserFactory(),
        CheckCappingFactory()
    )
}
