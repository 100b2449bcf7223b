/*
 * Creates an UpdateUserAvatar use case over RepositoryModule's user repository on every invoke.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.user.UpdateUserAvatar

internal object UpdateUserAvatarFactory : () -> UpdateUserAvatar {
  override fun invoke(): UpdateUserAvatar =
      UpdateUserAvatar(userRepository = RepositoryModule.userRepository)
}
