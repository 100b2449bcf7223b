/*
 * Answers, on the IO dispatcher, whether the current user has already viewed one item at a given
 * position in a sequence. The four parameters are packed into a ViewedSequenceItem and checked
 * against the user fetched from the repository.
 */
package com.valnolio.inthegametv.domain.useCase.sequence

import com.valnolio.inthegametv.domain.model.SequenceItem
import com.valnolio.inthegametv.domain.model.ViewedSequenceItem
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase

import kotlinx.coroutines.Dispatchers

class IsSequenceItemViewed(
  private val userRepository: UserRepository
) : SimpleUseCase<IsSequenceItemViewed.Param, Boolean>(Dispatchers.IO) {

  override suspend fun execute(parameters: Param) = try {
    userRepository.fetchCurrentUser().hasViewedSequenceItem(
      ViewedSequenceItem(
        parameters.sequenceId,
        parameters.sequenceMode,
        parameters.itemPosition,
        parameters.sequenceItem.id
      )
    )
  } catch (e : IllegalStateException) {
    e.printStackTrace()
    // An IllegalStateException from fetching or checking the user gives false, so the item is
    // treated as not yet viewed.
    false
  }

  data class Param(val sequenceId: String, val sequenceMode: String, val itemPosition: Int, val sequenceItem: SequenceItem)
}
