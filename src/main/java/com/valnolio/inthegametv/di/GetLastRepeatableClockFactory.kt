/*
 * Each invoke constructs a new GetLastRepeatableClock, wiring in the channel and user repositories
 * plus a ValidateOncePerUser that its factory creates during the same call, with nothing cached
 * here.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.clock.GetLastRepeatableClock

internal object GetLastRepeatableClockFactory : () -> GetLastRepeatableClock {
    override fun invoke(): GetLastRepeatableClock {
        return GetLastRepeatableClock(
            channelRepository = RepositoryModule.channelRepository,
            userRepository = RepositoryModule.userRepository,
            validateOncePerUser = ValidateOncePerUserFactory(),
        )
    }
}
