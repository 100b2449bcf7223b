/*
 * Wraps the repository's current-user fetch as a suspending use case on the IO dispatcher, taking
 * Unit as input and returning the user unchanged.
 */
package com.valnolio.inthegametv.domain.useCase.user

import com.valnolio.inthegametv.domain.model.User
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class FetchCurrentUser(
    private val userRepository: UserRepository
): UseCase<Unit,User>(Dispatchers.IO) {

    override suspend fun execute(parameters: Unit): User {
        return userRepository.fetchCurrentUser()
    }

}
