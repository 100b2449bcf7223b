/*
 * Looks up a flexi by id in the current channel's flexis and returns the first match. It returns
 * null when that list is null, when nothing matches, or when reading the channel throws
 * IllegalStateException.
 */
package com.valnolio.inthegametv.domain.useCase.activity

import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import com.valnolio.inthegametv.flexi.domain.model.Flexi

import kotlinx.coroutines.Dispatchers

class FindFlexi(
    private val channelRepository: ChannelRepository,
) : SimpleUseCase<FindFlexi.Param, Flexi?>(Dispatchers.IO) {

    data class Param(val id: String)

    override suspend fun execute(parameters: Param): Flexi? {
        return try {
            channelRepository.getCurrentChannel().flexis?.firstOrNull { it.id == parameters.id }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            null
        }
    }
}
