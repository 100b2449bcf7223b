/*
 * Creates a separate GetRuntimeVars for every invoke, handing it the channel repository read from
 * RepositoryModule during that call.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.GetRuntimeVars

internal object GetRuntimeVarsFactory : () -> GetRuntimeVars {
    override fun invoke(): GetRuntimeVars {
        return GetRuntimeVars(
            channelRepository = RepositoryModule.channelRepository,
        )
    }
}
