/*
 * Each call creates a new ObserveUserSnapshot, handing it the user repository that
 * RepositoryModule exposes when invoked.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.user.ObserveUserSnapshot

internal object ObserveUserSnapshotFactory : () -> ObserveUserSnapshot {
    override fun invoke(): ObserveUserSnapshot {
        return ObserveUserSnapshot(
            userRepository = RepositoryModule.userRepository,
        )
    }
}
