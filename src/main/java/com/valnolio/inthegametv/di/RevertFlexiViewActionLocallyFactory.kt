/*
 * Builds a new RevertFlexiViewActionLocally on every invoke, wiring in the channel and user
 * repositories; both are read from RepositoryModule at the moment of the call.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.activity.RevertFlexiViewActionLocally

internal object RevertFlexiViewActionLocallyFactory : () -> RevertFlexiViewActionLocally {
    override fun invoke(): RevertFlexiViewActionLocally {
        return RevertFlexiViewActionLocally(
            channelRepository = RepositoryModule.channelRepository,
            userRepository = RepositoryModule.userRepository,
        )
    }
}
