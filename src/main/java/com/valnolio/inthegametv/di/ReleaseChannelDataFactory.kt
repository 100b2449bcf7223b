/*
 * Each call constructs a new ReleaseChannelData from the channel and debug repositories, the same
 * two RepositoryModule properties that LoadChannelFactory passes to LoadChannel.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.ReleaseChannelData

internal object ReleaseChannelDataFactory : () -> ReleaseChannelData {
    override fun invoke(): ReleaseChannelData {
        return ReleaseChannelData(
            channelRepository = RepositoryModule.channelRepository,
            debugRepository = RepositoryModule.debugRepository,
        )
    }
}
