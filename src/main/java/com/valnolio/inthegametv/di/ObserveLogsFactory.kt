/*
 * Each call returns a new ObserveLogs, constructed with the debug repository read from
 * RepositoryModule.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.debug.ObserveLogs

internal object ObserveLogsFactory : () -> ObserveLogs {
    override fun invoke(): ObserveLogs {
        return ObserveLogs(
            debugRepository = RepositoryModule.debugRepository,
        )
    }
}
