/*
 * Records a quiz answer for the current channel on the IO dispatcher. It builds an activity item
 * tagged with the channel slug, then passes points, XP and an already-answered flag to the user's
 * addStat, which decides how they count. It then appends the item with the given timestamp and
 * saves the user.
 */
package com.valnolio.inthegametv.domain.useCase.session

import com.valnolio.inthegametv.domain.model.ActivityItem
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class SaveQuizAnswer(
    private val userRepository: UserRepository,
    private val channelRepository: ChannelRepository
) : UseCase<SaveQuizAnswer.SaveQuizAnswerParam, Boolean>(Dispatchers.IO) {

    override suspend fun execute(parameters: SaveQuizAnswerParam): Boolean {
        val channelSlug = channelRepository.getCurrentChannel().slug
        val activityItem = ActivityItem(
            id = parameters.activityId,
            answer = parameters.answer,
            channelSlug = channelSlug,
            correctAnswer = parameters.correctAnswer
        )
        val currentUser = userRepository.fetchCurrentUser()
        // The check runs on the user as fetched, before this item is appended, so it reflects only
        // earlier answers.
        val isActivityAlreadyAnswered: Boolean = currentUser.isActivityAnswered(activityItem.id)
        val updatedUser = currentUser.addStat(
            channelSlug,
            parameters.giftPoints,
            parameters.giftXP,
            isActivityAlreadyAnswered
        ).addActivityItem(
            activityItem = activityItem,
            lastTS = parameters.ts
        )
        userRepository.updateUser(updatedUser)
        // True only for a first answer; a repeat still updates and saves the user but returns
        // false.
        return !isActivityAlreadyAnswered
    }

    data class SaveQuizAnswerParam(
        val activityId: String,
        val answer: String,
        val correctAnswer: String,
        val giftPoints: Double,
        val giftXP: Double,
        val ts: Long
    )

}
