/*
 * Builds AuthenticateUseCase with both the user and channel repositories, in that order, on each
 * call.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.user.AuthenticateUseCase

internal object AuthenticateUseCaseFactory : () -> AuthenticateUseCase {
    override fun invoke() = AuthenticateUseCase(
        RepositoryModule.userRepository,
        RepositoryModule.channelRepository
    )
}
