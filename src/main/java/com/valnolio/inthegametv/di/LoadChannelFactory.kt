/*
 * Builds a new LoadChannel per call from the channel and debug repositories, plus three
 * collaborators made at call time by SendRemoteLogFactory, ClearRemoteLogsFactory and
 * PreparePauseAdUnitFactory, which in turn builds its own fetch and find use cases.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.LoadChannel

internal object LoadChannelFactory : () -> LoadChannel {
    override fun invoke(): LoadChannel {
        return LoadChannel(
            channelRepository = RepositoryModule.channelRepository,
            sendRemoteLogs = SendRemoteLogFactory(),
            clearRemoteLogs = ClearRemoteLogsFactory(),
            preparePauseAdUnit = PreparePauseAdUnitFactory(),
            debugRepository = RepositoryModule.debugRepository,
        )
    }
}
