/*
 * Supplies a new FetchCurrentUser per invoke, using the user repository from RepositoryModule.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.user.FetchCurrentUser

internal object FetchCurrentUserFactory : () -> FetchCurrentUser {
    override fun invoke() =
        FetchCurrentUser(RepositoryModule.userRepository)
}
