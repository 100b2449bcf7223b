/*
 * Maps each of the current user's activity ids to a TriviaStoredAnswer that pairs the stored
 * answer with the correct one.
 */
package com.valnolio.inthegametv.domain.useCase.user

import com.valnolio.inthegametv.domain.model.TriviaStoredAnswer
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class FetchQuizAnswers(
    private val userRepository: UserRepository
) : UseCase<Unit, Map<String, TriviaStoredAnswer>>(Dispatchers.IO) {

    override suspend fun execute(parameters: Unit): Map<String, TriviaStoredAnswer> {
        // For a duplicated id, the last activity's entry wins.
        return userRepository.fetchCurrentUser().activities.associateBy({ it.id }, {
            TriviaStoredAnswer(
                it.answer,
                it.correctAnswer.orEmpty()
            )
        })
    }
}
