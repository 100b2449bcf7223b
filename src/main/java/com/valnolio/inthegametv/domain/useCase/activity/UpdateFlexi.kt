/*
 * Inserts or replaces a flexi in the current channel's flexis list, matched by id, and saves the
 * channel copy back through the repository.
 */
package com.valnolio.inthegametv.domain.useCase.activity

import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import kotlinx.coroutines.Dispatchers

class UpdateFlexi(
    private val channelRepository: ChannelRepository,
) : UseCase<UpdateFlexi.Param, Unit>(Dispatchers.IO) {
    data class Param(val flexi: Flexi)

    override suspend fun execute(parameters: Param) {
        val currentChannel = channelRepository.getCurrentChannel()
        /**
         * A null flexis list becomes an empty list, so the saved channel then holds only this
         * flexi.
         */
        val tempFlexis = currentChannel.flexis?.toMutableList() ?: mutableListOf()
        /**
         * indexOfFirst gives -1 when no id matches, so the flexi is appended; with duplicate ids
         * only the first match is replaced.
         */
        val index = tempFlexis.indexOfFirst { it.id == parameters.flexi.id }
        if (index >= 0 && index < tempFlexis.size) tempFlexis[index] = parameters.flexi
        else tempFlexis.add(parameters.flexi)
        val newChannel = currentChannel.copy(flexis = tempFlexis)
        channelRepository.saveCurrentChannel(newChannel)
    }
}
