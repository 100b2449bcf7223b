/*
 * Creates FetchViewedActivityIds per call, giving it the user repository from RepositoryModule as
 * its sole dependency.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.user.FetchViewedActivityIds

internal object FetchViewedActivityIdsFactory : () -> FetchViewedActivityIds {
    override fun invoke() = FetchViewedActivityIds(RepositoryModule.userRepository)
}
