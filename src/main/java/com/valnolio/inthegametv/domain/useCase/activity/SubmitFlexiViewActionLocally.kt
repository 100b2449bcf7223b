/*
 * Credits a flexi view's coins and expoints to the current user for the current channel, with no
 * network call, and saves the updated user. It does nothing when isFlexiNotViewed is false.
 */
package com.valnolio.inthegametv.domain.useCase.activity

import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import kotlinx.coroutines.Dispatchers

class SubmitFlexiViewActionLocally(
    private val channelRepository: ChannelRepository,
    private val userRepository: UserRepository,
) : UseCase<SubmitFlexiViewActionLocally.Param, Unit>(Dispatchers.IO) {
    data class Param(val flexi: Flexi)

    override suspend fun execute(parameters: Param) {
        val flexi = parameters.flexi
        val cid = channelRepository.getCurrentChannel().slug
        val oldUser = userRepository.fetchCurrentUser()

        /**
         * This runs before the viewed check, so a flexi with null points or view throws here even
         * when the method would otherwise return early.
         */
        val view = flexi.points?.view!!

        if (!oldUser.isFlexiNotViewed(flexi)) return

        /**
         * Missing amounts count as 0.0, so a view with only coins adds no expoints.
         */
        val deltaCoins = view.coins ?: 0.0
        val deltaExpoints = view.expoints ?: 0.0
        val newUser = oldUser.addStat(
            cid,
            deltaCoins,
            deltaExpoints,
            false,
        )
        userRepository.updateUser(newUser)
    }
}
