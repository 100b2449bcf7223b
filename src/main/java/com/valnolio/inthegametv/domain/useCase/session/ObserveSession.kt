/*
 * Builds a live Session stream from three sources: the current channel, the last video playback
 * state and the current user. The chains are nested with flatMapLatest, so a new channel cancels
 * the inner video-state and user subscriptions and restarts them, and a new video state restarts
 * the user observation. Each user emission becomes one Resource.Success, and nothing is emitted
 * until all three sources have produced a value.
 */
package com.valnolio.inthegametv.domain.useCase.session

import com.valnolio.inthegametv.data.LeaderboardMode
import com.valnolio.inthegametv.domain.model.Session
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.FlowUseCase
import com.valnolio.inthegametv.domain.useCase.base.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

/**
 * Passes Dispatchers.IO to the FlowUseCase base class and reads from both repositories.
 */
class ObserveSession(
    private val channelRepository: ChannelRepository,
    private val userRepository: UserRepository
): FlowUseCase<Unit, Session>(Dispatchers.IO) {

    override fun execute(parameters: Unit): Flow<Resource<Session>> =
        flow {
            // Only the newest channel is followed; stale inner flows are dropped when the channel
            // changes.
            channelRepository.getCurrentChannelAsFlow().flatMapLatest { channel ->
                channelRepository.getLastVideoStateAsFlow().flatMapLatest { videoState ->
                    val ( videoTime, isPlaying ) = videoState
                    // Coins and XP depend on the channel's leaderboard mode: in CHANNEL mode only
                    // the totals under channel.slug are used, otherwise the sums across all slugs.
                    // For example, in CHANNEL mode with slug "a", totalCoins is
                    // user.getTotalCoins("a"). A null accountName becomes an empty string.
                    userRepository.observeCurrentUser().map { user ->
                        Resource.Success(
                            Session(
                                userId = user.id,
                                name = user.name,
                                email = user.email,
                                thumbnail = user.thumbnail,
                                level = user.level,
                                visibleActivities = user.visibleActivities,
                                totalCoins = if (channel.leaderboardModeAsEnum() == LeaderboardMode.CHANNEL)
                                            user.getTotalCoins(channel.slug) else user.getTotalCoinsSum(),
                                totalXP = if (channel.leaderboardModeAsEnum() == LeaderboardMode.CHANNEL)
                                        user.getTotalXP(channel.slug) else user.getTotalXPSum(),
                                foreignId = user.foreignId,
                                language = user.language,
                                channelId = channel.channelId,
                                channelSlug = channel.slug,
                                accountId = channel.accountId,
                                accountName = channel.accountName ?: "",
                                leaderboardSortingType = channel.sortingTypeAsEnum(),
                                leaderboardMode = channel.leaderboardModeAsEnum(),
                                lastVideoTimeStamp = videoTime,
                                isPlaying = isPlaying
                            )
                        )
                    }
                }
            }
                .let { flow -> emitAll(flow) }


        }

}
