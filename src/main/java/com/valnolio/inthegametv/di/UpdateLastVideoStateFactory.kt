/*
 * Produces an UpdateLastVideoState use case on each invoke, passing it RepositoryModule's channel
 * repository as its only dependency.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.UpdateLastVideoState

internal object UpdateLastVideoStateFactory : () -> UpdateLastVideoState {
  override fun invoke(): UpdateLastVideoState =
      UpdateLastVideoState(channelRepository = RepositoryModule.channelRepository)
}
