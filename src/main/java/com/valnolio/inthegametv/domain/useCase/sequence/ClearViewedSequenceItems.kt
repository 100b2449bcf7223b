/*
 * Removes the current user's viewed-item records for one sequence and then saves the user. It
 * rebuilds a ViewedSequenceItem for every item in the sequence from the sequence id, mode name,
 * list position and item id, and passes that list to removeViewedSequenceItem.
 */
package com.valnolio.inthegametv.domain.useCase.sequence

import com.valnolio.inthegametv.domain.model.Sequence
import com.valnolio.inthegametv.domain.model.ViewedSequenceItem
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import kotlinx.coroutines.Dispatchers

class ClearViewedSequenceItems(private val userRepository: UserRepository) : SimpleUseCase<ClearViewedSequenceItems.Param, Unit>(Dispatchers.IO) {
    override suspend fun execute(parameters: Param) {
        try {
            val sequence = parameters.sequence

            val user = userRepository.fetchCurrentUser()

            // The index here is the position in sequence.items, while AddViewedSequenceItem stores
            // sequenceItem.index, so these records match the stored ones only where the two values
            // agree.
            val sequenceItems = sequence.items.mapIndexed { index, item ->
                ViewedSequenceItem(sequence.id, sequence.mode.name, index, item.id)
            }

            userRepository.updateUser(user.removeViewedSequenceItem(sequenceItems))
        } catch(e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    data class Param(val sequence: Sequence)
}
