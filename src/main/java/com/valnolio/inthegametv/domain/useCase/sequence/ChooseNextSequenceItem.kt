/*
 * Picks the item to play at a given position among a sequence's valid items. Every mode currently
 * takes the same branch: it drops the items before sequenceItemIndex and returns the first
 * remaining item together with the unchanged index.
 */
package com.valnolio.inthegametv.domain.useCase.sequence

import com.valnolio.inthegametv.SequenceManager
import com.valnolio.inthegametv.domain.model.SequenceItem
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class ChooseNextSequenceItem : UseCase<ChooseNextSequenceItem.Param, ChooseNextSequenceItem.Out>(Dispatchers.IO) {

    override suspend fun execute(parameters: Param): Out {
        val validSequenceItems = parameters.validSequenceItems
        val sequenceItemIndex = parameters.sequenceItemIndex
        val sequenceMode = parameters.mode

        // Keeps the items at positions >= sequenceItemIndex. For example, index 2 of five items
        // leaves items 2 to 4, so first() returns item 2. An index at or past the list size leaves
        // an empty list, and first() then throws NoSuchElementException.
        val remainingSequence = validSequenceItems.filterIndexed { index, _ -> index >= sequenceItemIndex }

        return when (sequenceMode) {
            SequenceManager.Mode.ALL, SequenceManager.Mode.ALL_RANDOM, SequenceManager.Mode.ROTATION, SequenceManager.Mode.ONE, SequenceManager.Mode.ONE_RANDOM -> {
                Out(sequenceItemIndex, remainingSequence.first())
            }
        }
    }

    data class Param(val validSequenceItems: List<SequenceItem>, val sequenceItemIndex: Int, val mode: SequenceManager.Mode)

    data class Out(val sequenceItemIndex: Int, val sequenceItem: SequenceItem)
}
