/*
 * Returns a fresh ClearRemoteLogs on each invoke, backed by the debug repository.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.debug.ClearRemoteLogs

internal object ClearRemoteLogsFactory : () -> ClearRemoteLogs {
    override fun invoke() =
        ClearRemoteLogs(RepositoryModule.debugRepository)
}
