/*
 * Each call returns a new GetLastClockId, built from the channel repository and a
 * ValidateOncePerUser made by its factory at that moment.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.clock.GetLastClockId

internal object GetLastClockIdFactory : () -> GetLastClockId {
    override fun invoke(): GetLastClockId {
        return GetLastClockId(
            channelRepository = RepositoryModule.channelRepository,
            validateOncePerUser = ValidateOncePerUserFactory(),
        )
    }
}
