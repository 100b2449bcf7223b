/*
 * Creates a FetchPollAnswer per call over the user repository from RepositoryModule.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.user.FetchPollAnswer

internal object FetchPollAnswerFactory : () -> FetchPollAnswer {
    override fun invoke() = FetchPollAnswer(RepositoryModule.userRepository)
}
