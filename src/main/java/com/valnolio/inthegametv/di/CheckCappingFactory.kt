/*
 * Returns a new CheckCapping per call over RepositoryModule's user repository.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.capping.CheckCapping

internal object CheckCappingFactory :
    () -> CheckCapping {
    override fun invoke() = CheckCapping(RepositoryModule.userRepository)
}
