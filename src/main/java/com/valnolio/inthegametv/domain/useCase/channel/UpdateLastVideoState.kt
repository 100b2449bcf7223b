/*
 * Records whether the current video is playing in the channel repository and passes Dispatchers.IO
 * to the base use case.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class UpdateLastVideoState(
    val channelRepository: ChannelRepository
) : UseCase<UpdateLastVideoState.UpdateLastVideoStateParam, Unit>(Dispatchers.IO) {
    override suspend fun execute(parameters: UpdateLastVideoStateParam) {
        channelRepository.setCurrentVideoState(parameters.isPlaying)
    }

    /**
     * isPlaying is stored as is, and ReleaseChannelData resets the same flag to false.
     */
    data class UpdateLastVideoStateParam(
        val isPlaying: Boolean
    )
}
