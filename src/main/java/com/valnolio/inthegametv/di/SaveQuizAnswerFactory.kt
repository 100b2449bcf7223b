/*
 * Creates a new SaveQuizAnswer per call from the user and channel repositories, mirroring how
 * SavePollAnswerFactory wires its SavePollAnswer.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.session.SaveQuizAnswer

internal object SaveQuizAnswerFactory : () -> SaveQuizAnswer {
    override fun invoke(): SaveQuizAnswer {
        return SaveQuizAnswer(
            userRepository = RepositoryModule.userRepository,
            channelRepository = RepositoryModule.channelRepository,
        )
    }
}
