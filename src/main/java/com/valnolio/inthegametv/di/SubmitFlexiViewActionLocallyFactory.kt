/*
 * Builds SubmitFlexiViewActionLocally from the channel and user repositories; unlike
 * SubmitFlexiViewActionFactory, it passes no activity repository.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.activity.SubmitFlexiViewActionLocally

internal object SubmitFlexiViewActionLocallyFactory : () -> SubmitFlexiViewActionLocally {
  override fun invoke(): SubmitFlexiViewActionLocally =
      SubmitFlexiViewActionLocally(channelRepository = RepositoryModule.channelRepository,
          userRepository = RepositoryModule.userRepository)
}
