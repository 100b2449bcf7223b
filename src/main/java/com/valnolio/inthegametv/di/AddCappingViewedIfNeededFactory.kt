/*
 * Supplies a new AddCappingViewedIfNeeded on each call, wired to the user repository from
 * RepositoryModule.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.capping.AddCappingViewedIfNeeded

internal object AddCappingViewedIfNeededFactory :
    () -> AddCappingViewedIfNeeded {
    override fun invoke() = AddCappingViewedIfNeeded(RepositoryModule.userRepository)
}
