/*
 * Records the current video's duration in the channel repository and passes Dispatchers.IO to the
 * base use case.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class UpdateLastVideoDuration(
    val channelRepository: ChannelRepository
) : UseCase<UpdateLastVideoDuration.Param, Unit>(Dispatchers.IO) {
    override suspend fun execute(parameters: Param) {
        channelRepository.setCurrentVideoDuration(parameters.videoDuration)
    }

    /**
     * videoDuration is a Long passed through unchanged, with no range check here.
     */
    data class Param(
        val videoDuration: Long
    )
}
