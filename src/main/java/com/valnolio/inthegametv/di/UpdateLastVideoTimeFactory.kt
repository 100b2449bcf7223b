/*
 * Builds a new UpdateLastVideoTime over the channel repository whenever the factory function is
 * called.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.UpdateLastVideoTime

internal object UpdateLastVideoTimeFactory : () -> UpdateLastVideoTime {
  override fun invoke(): UpdateLastVideoTime =
      UpdateLastVideoTime(channelRepository = RepositoryModule.channelRepository)
}
