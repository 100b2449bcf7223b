/*
 * Builds a map from each of the current user's activity ids to the answer stored on that activity.
 */
package com.valnolio.inthegametv.domain.useCase.user

import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class FetchPollAnswers(
    private val userRepository: UserRepository
) : UseCase<Unit, Map<String, String>>(Dispatchers.IO) {

    override suspend fun execute(parameters: Unit): Map<String, String> {
        // associateBy keeps the last activity when two share an id.
        return userRepository.fetchCurrentUser().activities.associateBy({ it.id }, { it.answer })
    }
}
