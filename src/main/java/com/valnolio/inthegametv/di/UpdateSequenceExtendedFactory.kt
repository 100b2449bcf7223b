/*
 * Creates UpdateSequenceExtended with the channel repository from RepositoryModule, making a new
 * instance on each call.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.activity.UpdateSequenceExtended

internal object UpdateSequenceExtendedFactory : () -> UpdateSequenceExtended {
  override fun invoke(): UpdateSequenceExtended = UpdateSequenceExtended(channelRepository =
      RepositoryModule.channelRepository)
}
