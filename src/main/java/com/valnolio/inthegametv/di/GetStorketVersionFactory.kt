/*
 * Each call yields a new GetStorketVersion built from the debug repository, which is read from
 * RepositoryModule at call time.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.debug.GetStorketVersion

internal object GetStorketVersionFactory : () -> GetStorketVersion {
    override fun invoke(): GetStorketVersion {
        return GetStorketVersion(
            debugRepository = RepositoryModule.debugRepository,
        )
    }
}
