/*
 * Records a poll answer for the current user in the current channel. It reads the channel slug,
 * builds an ActivityItem, fetches the user, applies stats and the new activity, then writes the
 * user back.
 */
package com.valnolio.inthegametv.domain.useCase.session

import com.valnolio.inthegametv.domain.model.ActivityItem
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class SavePollAnswer(
    private val userRepository: UserRepository,
    private val channelRepository: ChannelRepository
): UseCase<SavePollAnswer.SavePollAnswerParam, Unit>(Dispatchers.IO) {

    override suspend fun execute(parameters: SavePollAnswerParam) {
        val channelSlug = channelRepository.getCurrentChannel().slug
        val activityItem = ActivityItem(
            id = parameters.activityId,
            answer = parameters.answer,
            channelSlug = channelSlug
        )
        val user = userRepository.fetchCurrentUser()
        // isActivityAnswered is evaluated on the fetched user before addActivityItem runs, so it
        // reflects only earlier answers.
        val updatedUser = user
            .addStat(channelSlug, parameters.giftPoints, parameters.giftXP, user.isActivityAnswered(activityItem.id))
            .addActivityItem(activityItem = activityItem, lastTS = parameters.ts)
        userRepository.updateUser(updatedUser)
    }


    /**
     * Input for one answer: gift points and XP feed addStat, and ts is passed to addActivityItem
     * as lastTS.
     */
    data class SavePollAnswerParam(
        val activityId: String,
        val answer: String,
        val giftPoints: Double,
        val giftXP: Double,
        val ts: Long
    )

}
