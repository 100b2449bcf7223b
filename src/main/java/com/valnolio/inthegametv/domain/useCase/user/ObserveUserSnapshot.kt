/*
 * Streams the current user as a snapshot wrapped in a success result, dropping a user update that
 * equals the one just before it.
 */
package com.valnolio.inthegametv.domain.useCase.user

import com.valnolio.inthegametv.domain.model.User
import com.valnolio.inthegametv.domain.model.UserSnapshot
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.FlowUseCase
import com.valnolio.inthegametv.domain.useCase.base.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import com.valnolio.inthegametv.domain.model.User.Companion.toUserSnapshot

class ObserveUserSnapshot(private val userRepository: UserRepository) :
    FlowUseCase<Unit, UserSnapshot>(Dispatchers.IO) {
    /**
     * distinctUntilChanged compares User values with equals before conversion, so two equal users
     * in a row yield one snapshot and toUserSnapshot runs only for users that differ from the
     * previous one.
     */
    override fun execute(parameters: Unit): Flow<Resource<UserSnapshot>> =
        userRepository.observeCurrentUser()
            .distinctUntilChanged()
            .map { user -> Resource.Success(user.toUserSnapshot()) }
}
