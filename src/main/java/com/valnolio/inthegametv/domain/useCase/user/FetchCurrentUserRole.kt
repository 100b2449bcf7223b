/*
 * Fetches the current user on the IO dispatcher and returns only its role, converted with
 * userRoleAsEnum. It is built on SimpleUseCase rather than UseCase.
 */
package com.valnolio.inthegametv.domain.useCase.user

import com.valnolio.inthegametv.domain.model.UserRole
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import kotlinx.coroutines.Dispatchers

class FetchCurrentUserRole(
    private val userRepository: UserRepository
): SimpleUseCase<Unit,UserRole>(Dispatchers.IO) {

    override suspend fun execute(parameters: Unit): UserRole {
        return userRepository.fetchCurrentUser().userRoleAsEnum()
    }
}
