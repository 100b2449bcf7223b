/*
 * Builds a fresh GetClocksToSchedule on every invoke, pairing the channel repository with a
 * ValidateOncePerUser that its own factory creates during that same call.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.clock.GetClocksToSchedule

internal object GetClocksToScheduleFactory : () -> GetClocksToSchedule {
    override fun invoke(): GetClocksToSchedule {
        return GetClocksToSchedule(
            channelRepository = RepositoryModule.channelRepository,
            validateOncePerUser = ValidateOncePerUserFactory(),
        )
    }
}
