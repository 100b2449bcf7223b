/*
 * Builds SubmitFlexiViewAction from three repositories held by RepositoryModule: channel, activity
 * and user.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.activity.SubmitFlexiViewAction

internal object SubmitFlexiViewActionFactory : () -> SubmitFlexiViewAction {
  /**
   * Each repository property is read when invoke runs, and every call gets a new instance.
   */
  override fun invoke(): SubmitFlexiViewAction =
      SubmitFlexiViewAction(channelRepository = RepositoryModule.channelRepository,
          activityRepository = RepositoryModule.activityRepository,
          userRepository = RepositoryModule.userRepository)
}
