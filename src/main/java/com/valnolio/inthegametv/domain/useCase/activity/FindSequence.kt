/*
 * Looks up a sequence by id in the current channel's sequence list and returns the first match. It
 * returns null when that list is null, when nothing matches, or when reading the channel throws
 * IllegalStateException.
 */
package com.valnolio.inthegametv.domain.useCase.activity

import com.valnolio.inthegametv.domain.model.Sequence
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase

import kotlinx.coroutines.Dispatchers

class FindSequence(
    private val channelRepository: ChannelRepository,
) : SimpleUseCase<FindSequence.Param, Sequence?>(Dispatchers.IO) {

    data class Param(val id: String)

    override suspend fun execute(parameters: Param): Sequence? {
        return try {
            channelRepository.getCurrentChannel().sequence?.firstOrNull { it.id == parameters.id }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            null
        }
    }
}
