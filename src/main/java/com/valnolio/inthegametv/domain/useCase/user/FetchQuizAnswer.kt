/*
 * Fetches the current user and returns the activity whose id matches Param.id as an
 * ActivityAnswer, using the same conversion as the poll lookup.
 */
package com.valnolio.inthegametv.domain.useCase.user

import com.valnolio.inthegametv.domain.model.ActivityAnswer
import com.valnolio.inthegametv.domain.model.ActivityItem
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class FetchQuizAnswer(
    private val userRepository: UserRepository
) : UseCase<FetchQuizAnswer.Param, ActivityAnswer>(Dispatchers.IO) {

    override suspend fun execute(parameters: Param): ActivityAnswer {
        // A missing id makes first throw NoSuchElementException to the caller.
        val activity = userRepository.fetchCurrentUser().activities.first { it.id == parameters.id }
        return ActivityItem.toActivityAnswer(activity)
    }

    data class Param(val id: String)
}
