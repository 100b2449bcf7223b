package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.sequence.ValidateSequenceItems

/**
 * Both findActivity and isSequenceItemViewed come from their factories per call.
 */
internal object ValidateSequenceItemsFactory : () -> ValidateSequenceItems {
  override fun invoke(): ValidateSequenceItems = ValidateSequenceItems(findActivity =
      FindActivityFactory(), isSequenceItemViewed = IsSequenceItemViewedFactory())
}
