/*
 * Produces an UpdateLastVideoDuration use case on each invoke, passing it RepositoryModule's
 * channel repository.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.UpdateLastVideoDuration

internal object UpdateLastVideoDurationFactory : () -> UpdateLastVideoDuration {
  override fun invoke(): UpdateLastVideoDuration =
      UpdateLastVideoDuration(channelRepository = RepositoryModule.channelRepository)
}
