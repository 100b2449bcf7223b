/*
 * Returns the repository's current channel synchronously, turning an IllegalStateException from
 * the repository into a null result.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.model.ChannelDetails
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class FetchChannelInfo(
    private val channelRepository: ChannelRepository
): NotSuspendableUseCase<Unit, ChannelDetails?>() {
    override fun execute(parameters: Unit): ChannelDetails? {
        return try {
            return channelRepository.getCurrentChannel()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            null
        }
    }
}
