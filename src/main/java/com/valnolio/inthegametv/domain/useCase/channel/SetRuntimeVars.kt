/*
 * Hands the given runtime variables to the repository's setRuntimeVars and passes Dispatchers.IO
 * to the base use case.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class SetRuntimeVars(
    private val channelRepository: ChannelRepository
) : UseCase<SetRuntimeVars.Param, Unit>(Dispatchers.IO) {
    override suspend fun execute(parameters: Param) {
        channelRepository.setRuntimeVars(parameters.vars)
    }

    /**
     * ReleaseChannelData sets an empty map through the same repository call.
     */
    data class Param(
        val vars: Map<String, Any>
    )
}
