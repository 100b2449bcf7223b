/*
 * Records a flexi view with the server and mirrors it on the stored user. The user is fetched
 * first, and the code stops unless isFlexiNotViewed is true, so no request is sent in that case.
 * Otherwise it submits the view for the current channel slug and saves a user with a new activity
 * item added.
 */
package com.valnolio.inthegametv.domain.useCase.activity

import com.valnolio.inthegametv.domain.model.ActivityItem
import com.valnolio.inthegametv.domain.repository.ActivityRepository
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import kotlinx.coroutines.Dispatchers

class SubmitFlexiViewAction(
    private val channelRepository: ChannelRepository,
    private val activityRepository: ActivityRepository,
    private val userRepository: UserRepository,
) : UseCase<SubmitFlexiViewAction.Param, Unit>(Dispatchers.IO) {
    data class Param(val flexi: Flexi)

    override suspend fun execute(parameters: Param) {
        val flexi = parameters.flexi
        val oldUser = userRepository.fetchCurrentUser()
        if (!oldUser.isFlexiNotViewed(flexi)) return

        val cid = channelRepository.getCurrentChannel().slug
        val answerData = activityRepository.submitFlexiViewAction(cid, flexi.id)

        val activityItem = ActivityItem(flexi.id, "ok", cid)
        /**
         * Passes the ts returned by the submit call, not a local time, along with the new item.
         */
        val newUser = oldUser.addActivityItem(activityItem, answerData.ts)
        userRepository.updateUser(newUser)
    }
}
