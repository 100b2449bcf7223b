package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.injectionValidation.ValidateIsActivityTypeBlocked

/**
 * Built from two use cases from their factories rather than repositories, read per call.
 */
internal object ValidateIsActivityTypeBlockedFactory : () -> ValidateIsActivityTypeBlocked {
  override fun invoke(): ValidateIsActivityTypeBlocked = ValidateIsActivityTypeBlocked(isAllIncludingPauseAdBlocked
      = IsAllIncludingPauseAdBlockedFactory(), isAllBlocked = IsAllBlockedFactory())
}
