/*
 * Stores the given channel details as the current channel, synchronously.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.domain.model.ChannelDetails
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class SetChannelInfo(
    private val channelRepository: ChannelRepository
) : NotSuspendableUseCase<SetChannelInfo.Param, Unit>() {
    override fun execute(parameters: Param) {
        try {
            channelRepository.saveCurrentChannel(parameters.channelDetails)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    data class Param(
        val channelDetails: ChannelDetails
    )
}
