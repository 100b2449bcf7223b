/*
 * Returns a new UpdateUser use case wired to the user repository on each call.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.user.UpdateUser

internal object UpdateUserFactory : () -> UpdateUser {
  override fun invoke(): UpdateUser = UpdateUser(userRepository = RepositoryModule.userRepository)
}
