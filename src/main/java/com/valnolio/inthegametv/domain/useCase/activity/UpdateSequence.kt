/*
 * Inserts or replaces a Sequence in the current channel's sequence list, matched by id, and saves
 * the resulting channel copy.
 */
package com.valnolio.inthegametv.domain.useCase.activity

import com.valnolio.inthegametv.domain.model.Sequence
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class UpdateSequence(
    private val channelRepository: ChannelRepository,
) : UseCase<UpdateSequence.Param, Unit>(Dispatchers.IO) {
    data class Param(val sequence: Sequence)

    override suspend fun execute(parameters: Param) {
        val currentChannel = channelRepository.getCurrentChannel()
        val tempSequence = currentChannel.sequence?.toMutableList() ?: mutableListOf()
        /**
         * No match gives -1 and the entry is appended, so ids [a, b] plus c become [a, b, c]; an
         * existing b is replaced in place at index 1.
         */
        val index = tempSequence.indexOfFirst { it.id == parameters.sequence.id }
        if (index >= 0 && index < tempSequence.size) tempSequence[index] = parameters.sequence
        else tempSequence.add(parameters.sequence)
        val newChannel = currentChannel.copy(sequence = tempSequence)
        channelRepository.saveCurrentChannel(newChannel)
    }
}
