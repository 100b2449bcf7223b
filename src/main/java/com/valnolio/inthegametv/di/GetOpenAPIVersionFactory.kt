/*
 * Returns a new GetOpenAPIVersion on each call, built from the debugRepository property read from
 * RepositoryModule at that moment.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.debug.GetOpenAPIVersion

internal object GetOpenAPIVersionFactory : () -> GetOpenAPIVersion {
    override fun invoke(): GetOpenAPIVersion {
        return GetOpenAPIVersion(
            debugRepository = RepositoryModule.debugRepository,
        )
    }
}
