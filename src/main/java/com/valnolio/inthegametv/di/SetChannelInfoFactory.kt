/*
 * Creates a SetChannelInfo use case backed by RepositoryModule's channel repository each time it
 * is invoked.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.SetChannelInfo

internal object SetChannelInfoFactory : () -> SetChannelInfo {
  override fun invoke(): SetChannelInfo = SetChannelInfo(channelRepository =
      RepositoryModule.channelRepository)
}
