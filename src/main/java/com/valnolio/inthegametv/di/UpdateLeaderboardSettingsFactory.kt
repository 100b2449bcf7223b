/*
 * Acts as a no-argument function that returns a new UpdateLeaderboardSettings tied to
 * RepositoryModule's channel repository.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.domain.useCase.channel.UpdateLeaderboardSettings

internal object UpdateLeaderboardSettingsFactory : () -> UpdateLeaderboardSettings {
  override fun invoke(): UpdateLeaderboardSettings = UpdateLeaderboardSettings(channelRepository =
      RepositoryModule.channelRepository)
}
