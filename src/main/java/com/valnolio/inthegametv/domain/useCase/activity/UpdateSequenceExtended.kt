/*
 * Reads the current channel, applies the flexis and then the sequence from the given
 * SequenceExtended, and saves the result, passing Dispatchers.IO to the base use case.
 */
package com.valnolio.inthegametv.domain.useCase.activity

import com.valnolio.inthegametv.domain.model.SequenceExtended
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class UpdateSequenceExtended(
    private val channelRepository: ChannelRepository,
) : UseCase<UpdateSequenceExtended.Param, Unit>(Dispatchers.IO) {
    override suspend fun execute(parameters: Param) = with(channelRepository) {
        // Whatever addSequence returns is what gets saved.
        saveCurrentChannel(
            getCurrentChannel()
                .addFlexis(parameters.sequenceExtended.flexis)
                .addSequence(parameters.sequenceExtended.sequence)
        )
    }

    data class Param(
        val sequenceExtended: SequenceExtended,
    )
}
