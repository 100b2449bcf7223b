/*
 * Returns a new GetAdminAPIVersion on each invoke, backed by the debug repository.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.debug.GetAdminAPIVersion

internal object GetAdminAPIVersionFactory :
    () -> GetAdminAPIVersion {
    override fun invoke() =
        GetAdminAPIVersion(RepositoryModule.debugRepository)
}
