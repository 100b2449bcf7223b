/*
 * Reads the channel's runtime variables from the repository as a string-keyed map, given
 * Dispatchers.IO, and passes them on unchanged.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import kotlinx.coroutines.Dispatchers

class GetRuntimeVars(
    private val channelRepository: ChannelRepository
): SimpleUseCase<Unit, Map<String, Any>>(Dispatchers.IO) {
    override suspend fun execute(parameters: Unit): Map<String, Any> {
        return channelRepository.getRuntimeVars()
    }
}
