/*
 * Records that the current user has viewed one item of a sequence, but only for sequences in ONE,
 * ONE_RANDOM or ROTATION mode. Other modes return before the repository is touched. For the
 * allowed modes it fetches the current user, adds a ViewedSequenceItem made from the sequence id,
 * mode name, item index and item id, and writes the updated user back on Dispatchers.IO.
 */
package com.valnolio.inthegametv.domain.useCase.sequence

import com.valnolio.inthegametv.SequenceManager
import com.valnolio.inthegametv.domain.model.Sequence
import com.valnolio.inthegametv.domain.model.SequenceItem
import com.valnolio.inthegametv.domain.model.ViewedSequenceItem
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import kotlinx.coroutines.Dispatchers

class AddViewedSequenceItem(private val userRepository: UserRepository) : SimpleUseCase<AddViewedSequenceItem.Param, Unit>(Dispatchers.IO) {
    override suspend fun execute(parameters: Param) {
        try {
            val sequence = parameters.sequence
            val sequenceItem = parameters.sequenceItem

            if (sequence.mode != SequenceManager.Mode.ONE && sequence.mode != SequenceManager.Mode.ONE_RANDOM && sequence.mode != SequenceManager.Mode.ROTATION) {
                return
            }

            var user = userRepository.fetchCurrentUser()

            // The mode is stored by its enum name, and the index comes from sequenceItem.index
            // rather than from a position in a list.
            user = user.addViewedSequenceItem(ViewedSequenceItem(sequence.id, sequence.mode.name, sequenceItem.index, sequenceItem.id))

            userRepository.updateUser(user)
        } catch(e: IllegalStateException) {
            e.printStackTrace()
        }

    }

    data class Param(val sequence: Sequence, val sequenceItem: SequenceItem)
}
