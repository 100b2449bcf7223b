/*
 * Returns a new SendRemoteLogs on every invoke, given the debug and channel repositories;
 * LoadChannelFactory calls this factory for each LoadChannel it builds.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.debug.SendRemoteLogs

internal object SendRemoteLogFactory : () -> SendRemoteLogs {
    override fun invoke(): SendRemoteLogs {
        return SendRemoteLogs(
            debugRepository = RepositoryModule.debugRepository,
            channelRepository = RepositoryModule.channelRepository,
        )
    }
}
