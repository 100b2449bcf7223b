/*
 * Creates a FetchQuizAnswer per call over the user repository from RepositoryModule.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.user.FetchQuizAnswer

internal object FetchQuizAnswerFactory : () -> FetchQuizAnswer {
    override fun invoke() = FetchQuizAnswer(RepositoryModule.userRepository)
}
