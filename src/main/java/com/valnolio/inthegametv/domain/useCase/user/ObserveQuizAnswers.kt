package com.valnolio.inthegametv.domain.useCase.user

import com.valnolio.inthegametv.domain.model.TriviaStoredAnswer
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.FlowUseCase
import com.valnolio.inthegametv.domain.useCase.base.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * Observes the current user's stored answers together with the correct answer, keyed by activity id.
 * A missing correct answer is stored as an empty string.
 */
class ObserveQuizAnswers(private val userRepository: UserRepository) :
    FlowUseCase<Unit, Map<String, TriviaStoredAnswer>>(Dispatchers.IO) {

    /**
     * Only Success is emitted here, and each user update yields a complete new map.
     */
    override fun execute(parameters: Unit): Flow<Resource<Map<String, TriviaStoredAnswer>>> = flow {
        emitAll(
            userRepository.observeCurrentUser()
                .map { user ->
                    Resource.Success(
                        user.activities.associate {
                            // If activity ids repeat, the later activity's pair is kept. Because
                            // of the empty-string fallback, consumers cannot tell a missing
                            // correct answer from an empty one.
                            it.id to TriviaStoredAnswer(it.answer, it.correctAnswer ?: "")
                        }
                    )
                }
        )
    }
}
