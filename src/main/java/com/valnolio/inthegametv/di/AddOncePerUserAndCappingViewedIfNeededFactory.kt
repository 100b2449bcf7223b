/*
 * Creates an AddOncePerUserAndCappingViewedIfNeeded per call from the user repository, and fits
 * anywhere a zero-argument function is expected.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.clock.AddOncePerUserAndCappingViewedIfNeeded

internal object AddOncePerUserAndCappingViewedIfNeededFactory :
    () -> AddOncePerUserAndCappingViewedIfNeeded {
    override fun invoke() = AddOncePerUserAndCappingViewedIfNeeded(RepositoryModule.userRepository)
}
