/*
 * Refreshes the current user's stats on the IO dispatcher, for the channel that is current at the
 * time of the call.
 */
package com.valnolio.inthegametv.domain.useCase.user

import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class RefreshUserStats(
    private val userRepository: UserRepository,
    private val channelRepository: ChannelRepository,
) :
    UseCase<Unit, Unit>(Dispatchers.IO) {

    override suspend fun execute(parameters: Unit) {
        // The channel is looked up again on every run and is not cached here.
        val channelSlug = channelRepository.getCurrentChannel().slug
        userRepository.refreshStats(channelSlug)
    }
}
