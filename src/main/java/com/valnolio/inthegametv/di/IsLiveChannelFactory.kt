/*
 * Each call creates a new IsLiveChannel, passing it the channel repository read from
 * RepositoryModule during that call.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.IsLiveChannel

internal object IsLiveChannelFactory : () -> IsLiveChannel {
    override fun invoke(): IsLiveChannel {
        return IsLiveChannel(
            channelRepository = RepositoryModule.channelRepository,
        )
    }
}
