/*
 * Each invoke returns a new SavePollAnswer, built with the same user and channel repository pair
 * that SaveQuizAnswerFactory hands to SaveQuizAnswer.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.session.SavePollAnswer

internal object SavePollAnswerFactory : () -> SavePollAnswer {
    override fun invoke(): SavePollAnswer {
        return SavePollAnswer(
            userRepository = RepositoryModule.userRepository,
            channelRepository = RepositoryModule.channelRepository,
        )
    }
}
