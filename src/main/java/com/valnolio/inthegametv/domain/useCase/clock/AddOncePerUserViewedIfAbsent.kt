/*
 * Adds a clock id to the current user's viewed activities on the IO dispatcher. The user is
 * written back only if that id was missing.
 */
package com.valnolio.inthegametv.domain.useCase.clock

import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import kotlinx.coroutines.Dispatchers

class AddOncePerUserViewedIfAbsent(private val userRepository: UserRepository) :
    SimpleUseCase<AddOncePerUserViewedIfAbsent.AddViewedActivityParams, Unit>(Dispatchers.IO) {
    data class AddViewedActivityParams(val clockId: String)


    override suspend fun execute(parameters: AddViewedActivityParams) {
        try {
            val user = userRepository.fetchCurrentUser()
            // The contains check keeps an id from being added twice and avoids an update when
            // nothing would change.
            if (!user.viewedActivityIds.contains(parameters.clockId)) {
                val updated = user.addViewedOncePerUserActivity(parameters.clockId)
                userRepository.updateUser(updated)
            }
        } catch (e: Exception) {
            // Errors are printed and swallowed, so callers see no failure.
            e.printStackTrace()
        }
    }
}
