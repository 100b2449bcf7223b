/*
 * Builds a ClearLogs per call over the debug repository.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.debug.ClearLogs

internal object ClearLogsFactory : () -> ClearLogs {
    override fun invoke() = ClearLogs(RepositoryModule.debugRepository)
}
