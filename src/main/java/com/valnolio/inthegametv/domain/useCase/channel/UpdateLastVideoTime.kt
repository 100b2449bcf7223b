/*
 * Records the current video's playback timestamp in the channel repository and passes
 * Dispatchers.IO to the base use case.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class UpdateLastVideoTime(
    val channelRepository: ChannelRepository
) : UseCase<UpdateLastVideoTime.UpdateLastVideoTimeParam, Unit>(Dispatchers.IO) {
    override suspend fun execute(parameters: UpdateLastVideoTimeParam) {
        channelRepository.setCurrentVideoTimestamp(parameters.videoTime)
    }

    /**
     * videoTime is stored unchanged, and ReleaseChannelData resets it to 0.
     */
    data class UpdateLastVideoTimeParam(
        val videoTime: Long
    )
}
