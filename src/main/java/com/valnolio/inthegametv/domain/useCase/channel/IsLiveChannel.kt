/*
 * Tells whether the current channel is live, and treats a missing live flag as live.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import kotlinx.coroutines.Dispatchers

class IsLiveChannel(
    private val channelRepository: ChannelRepository
) : SimpleUseCase<Unit, Boolean>(Dispatchers.IO) {
    override suspend fun execute(parameters: Unit): Boolean = try {
        val live = channelRepository.getCurrentChannel().live

        // Only null or 1 count as live, so 0 or 2 give false.
        live == null || live == 1
    } catch (e: IllegalStateException) {
        e.printStackTrace()

        false
    }
}
