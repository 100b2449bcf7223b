/*
 * Reads the current channel from the repository, replaces its sorting type and leaderboard mode
 * with the keys of the given parameters, and saves the copy back, running on the IO dispatcher.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.data.LeaderboardMode
import com.valnolio.inthegametv.data.SortingType
import com.valnolio.inthegametv.domain.model.ChannelDetails
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class UpdateLeaderboardSettings(val channelRepository: ChannelRepository) :
    UseCase<UpdateLeaderboardSettings.UpdateLeaderboardSettingsParam, Unit>(Dispatchers.IO) {
    /**
     * Both fields are nullable so that one setting can be changed while the other stays as it is.
     */
    data class UpdateLeaderboardSettingsParam(
        val leaderboardSortingType: SortingType?,
        val leaderboardMode: LeaderboardMode?,
    )

    override suspend fun execute(parameters: UpdateLeaderboardSettingsParam) {
        val channel: ChannelDetails = channelRepository.getCurrentChannel()
        /**
         * A null parameter keeps the stored value, so passing both as null saves the channel back
         * unchanged.
         */
        val newSortingType = parameters.leaderboardSortingType?.key ?: channel.sortingType
        val newLeaderboardMode = parameters.leaderboardMode?.key ?: channel.leaderboardMode

        channelRepository.saveCurrentChannel(
            channel.copy(sortingType = newSortingType, leaderboardMode = newLeaderboardMode)
        )
    }
}
