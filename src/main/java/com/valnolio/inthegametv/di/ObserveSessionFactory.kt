/*
 * Builds a new ObserveSession on every invoke, giving it both the channel repository and the user
 * repository, each read from RepositoryModule.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.session.ObserveSession

internal object ObserveSessionFactory : () -> ObserveSession {
    override fun invoke(): ObserveSession {
        return ObserveSession(
            channelRepository = RepositoryModule.channelRepository,
            userRepository = RepositoryModule.userRepository,
        )
    }
}
