/*
 * Builds a VerifyChannels use case on the channel repository from RepositoryModule for each
 * invoke.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.VerifyChannels

internal object VerifyChannelsFactory : () -> VerifyChannels {
  override fun invoke(): VerifyChannels = VerifyChannels(channelRepository =
      RepositoryModule.channelRepository)
}
