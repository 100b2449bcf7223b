/*
 * Filters a sequence's items down to those that can be shown, then orders or trims them by the
 * requested mode. An item is kept only if FindActivity finds an activity for its id and module
 * type, and, in single-item modes, only if IsSequenceItemViewed reports it as not viewed.
 */
package com.valnolio.inthegametv.domain.useCase.sequence

import com.valnolio.inthegametv.SequenceManager.Mode
import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.model.Sequence
import com.valnolio.inthegametv.domain.model.SequenceItem
import com.valnolio.inthegametv.domain.useCase.activity.FindActivity
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import com.valnolio.inthegametv.utils.Logger

import kotlinx.coroutines.Dispatchers

class ValidateSequenceItems(
  private val findActivity: FindActivity,
  private val isSequenceItemViewed: IsSequenceItemViewed
) : UseCase<ValidateSequenceItems.Param, List<SequenceItem>>(Dispatchers.IO) {

  override suspend fun execute(parameters: Param): List<SequenceItem> {
    val sequence = parameters.sequence
    val mode = parameters.mode

    val validItems = sequence.items.mapIndexedNotNull { i, item ->
      val activity = findActivity(FindActivity.Param(item.id, ActivityType.asActivityType(item.module)))

      /** only fetches here to check viewed in singleItemMode */
      val isNotViewedIfViewOnly = if (mode.isSingleItemMode) {
        // The lookup uses the sequence's own mode name and the item's index in the full list.
        !isSequenceItemViewed(IsSequenceItemViewed.Param(sequence.id, sequence.mode.name, i, item))
      } else true

      val isValid = isNotViewedIfViewOnly && activity != null
      Logger.d(
        javaClass.simpleName,
        "validate index=$i item=$item, isNotViewedIfViewOnly=$isNotViewedIfViewOnly, " +
            "isValid=$isValid"
      )
      // Invalid items map to null and are dropped, and the placeholder second value is discarded
      // by the following map.
      return@mapIndexedNotNull Pair(item, null).takeIf { isValid }
    }.map { (item, _) ->
      item
    }
    return when (mode) {
      Mode.ALL -> validItems.toList()
      Mode.ALL_RANDOM -> validItems.shuffled()
      // ONE and ROTATION both keep only the first valid item, so valid [a, b, c] gives [a]. An
      // empty list stays empty.
      Mode.ONE -> validItems.take(1)
      Mode.ONE_RANDOM -> validItems.shuffled().take(1)
      Mode.ROTATION -> validItems.take(1)
    }
  }

  data class Param(val sequence: Sequence, val mode: Mode)
}
