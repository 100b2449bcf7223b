/*
 * Supplies a new FetchChannelInfo per invoke, using the channel repository from RepositoryModule.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.FetchChannelInfo

internal object FetchChannelInfoFactory : () -> FetchChannelInfo {
    override fun invoke() =
        FetchChannelInfo(RepositoryModule.channelRepository)
}
