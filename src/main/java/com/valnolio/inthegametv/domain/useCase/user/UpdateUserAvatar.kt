/*
 * Replaces the current user's thumbnail by fetching the user, copying in the new thumbnail and
 * pushing the result remotely, on the IO dispatcher.
 */
package com.valnolio.inthegametv.domain.useCase.user

import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class UpdateUserAvatar(
    private val userRepository: UserRepository,
) : UseCase<UpdateUserAvatar.UpdateUserAvatarParams, Unit>(Dispatchers.IO) {

    override suspend fun execute(parameters: UpdateUserAvatarParams) {
        // Fetching first means the other fields go back as the repository last returned them.
        userRepository.fetchCurrentUser()
            .copy(
                thumbnail = parameters.thumbnail,
            ).let {
                userRepository.updateUserRemotely(it)
            }
    }

    data class UpdateUserAvatarParams(
        val thumbnail: String,
    )
}
