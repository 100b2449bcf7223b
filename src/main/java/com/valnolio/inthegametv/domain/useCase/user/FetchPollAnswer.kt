/*
 * Looks up one of the current user's activities by id and converts it to an ActivityAnswer, with
 * Dispatchers.IO passed to the base use case.
 */
package com.valnolio.inthegametv.domain.useCase.user

import com.valnolio.inthegametv.domain.model.ActivityAnswer
import com.valnolio.inthegametv.domain.model.ActivityItem
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class FetchPollAnswer(
    private val userRepository: UserRepository
) : UseCase<FetchPollAnswer.Param, ActivityAnswer>(Dispatchers.IO) {

    override suspend fun execute(parameters: Param): ActivityAnswer {
        // first throws NoSuchElementException when no activity has the requested id, and nothing
        // here catches it.
        val activity = userRepository.fetchCurrentUser().activities.first { it.id == parameters.id }
        return ActivityItem.toActivityAnswer(activity)
    }

    data class Param(
        val id: String
    )
}
