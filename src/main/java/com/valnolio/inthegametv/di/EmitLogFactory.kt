/*
 * Builds EmitLog from the debug repository first, then the channel repository, on every call.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.debug.EmitLog

internal object EmitLogFactory : () -> EmitLog {
    override fun invoke() = EmitLog(
        RepositoryModule.debugRepository,
        RepositoryModule.channelRepository
    )
}
