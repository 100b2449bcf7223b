/*
 * Changes the current user's name and visible activities by fetching the user, copying in the new
 * values and sending the result remotely, all on the IO dispatcher.
 */
package com.valnolio.inthegametv.domain.useCase.user

import com.valnolio.inthegametv.domain.model.VisibleActivities
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class UpdateUser(
    private val userRepository: UserRepository,
) : UseCase<UpdateUser.UpdateUserParams, Unit>(Dispatchers.IO) {

    override suspend fun execute(parameters: UpdateUserParams) {
        // Copying the fetched user leaves all its other fields unchanged.
        userRepository.fetchCurrentUser()
            .copy(
                name = parameters.username,
                visibleActivities = parameters.visibleActivities,
            ).let {
                userRepository.updateUserRemotely(it)
            }
    }

    /**
     * The username value is written to the user's name field.
     */
    data class UpdateUserParams(
        val username: String,
        val visibleActivities: VisibleActivities,
    )
}
