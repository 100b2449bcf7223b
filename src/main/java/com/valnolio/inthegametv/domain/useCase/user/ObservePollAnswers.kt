/*
 * Maps each update of the current user from the repository into a success result holding a map
 * from activity id to that activity's stored answer.
 */
package com.valnolio.inthegametv.domain.useCase.user

import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.FlowUseCase
import com.valnolio.inthegametv.domain.useCase.base.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

/**
 * Observes the current user's stored answers, keyed by activity id.
 */
class ObservePollAnswers(private val userRepository: UserRepository) :
    FlowUseCase<Unit, Map<String, String>>(Dispatchers.IO) {

    override fun execute(parameters: Unit): Flow<Resource<Map<String, String>>> = flow {
        // associate keeps the last pair for a repeated id, so activities ("a","x") then ("a","y")
        // give {a=y}; a user with no activities emits an empty map.
        emitAll(
            userRepository.observeCurrentUser()
                .map { user -> Resource.Success(user.activities.associate { it.id to it.answer }) }
        )
    }
}
