/*
 * Supplies ValidateActivityIsEnabled, which takes no constructor arguments, so no repository is
 * read; each call constructs it anew.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.injectionValidation.ValidateActivityIsEnabled

internal object ValidateActivityIsEnabledFactory : () -> ValidateActivityIsEnabled {
  override fun invoke(): ValidateActivityIsEnabled = ValidateActivityIsEnabled()
}
