/*
 * Supplies a new UpdateFlexi use case per call, using the channel repository from
 * RepositoryModule.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.activity.UpdateFlexi

internal object UpdateFlexiFactory : () -> UpdateFlexi {
  override fun invoke(): UpdateFlexi = UpdateFlexi(channelRepository =
      RepositoryModule.channelRepository)
}
