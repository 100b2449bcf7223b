/*
 * Hands a clock to the channel repository as a runtime clock, running on the IO dispatcher.
 */
package com.valnolio.inthegametv.domain.useCase.clock

import com.valnolio.inthegametv.domain.model.Clock
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import kotlinx.coroutines.Dispatchers

class AddRuntimeClock(private val channelRepository: ChannelRepository) : SimpleUseCase<AddRuntimeClock.Param, Unit>(Dispatchers.IO) {
    data class Param(val clock: Clock)


    override suspend fun execute(parameters: Param) {
        /**
         * There is no try/catch here, so any exception from the repository leaves execute.
         */
        channelRepository.addRuntimeClock(parameters.clock)
    }
}
