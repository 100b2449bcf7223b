/*
 * Returns the ids of activities the current user has viewed, or an empty list when fetching the
 * user throws IllegalStateException.
 */
package com.valnolio.inthegametv.domain.useCase.user

import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import kotlinx.coroutines.Dispatchers

class FetchViewedActivityIds(
    private val userRepository: UserRepository
) : SimpleUseCase<Unit, List<String>>(Dispatchers.IO) {

    override suspend fun execute(parameters: Unit): List<String> {
        return try {
            userRepository.fetchCurrentUser().viewedActivityIds
        } catch (exception: IllegalStateException) {
            exception.printStackTrace()
            emptyList()
        }
    }
}
