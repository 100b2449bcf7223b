/*
 * Undoes the local coin and expoint credit for viewing a flexi on the current channel. It reads
 * the channel slug and the current user, and stops unless isFlexiNotViewed is true. Otherwise it
 * saves a user with the view's coins and expoints taken off through deductStat.
 */
package com.valnolio.inthegametv.domain.useCase.activity

import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import kotlinx.coroutines.Dispatchers

class RevertFlexiViewActionLocally(
    private val channelRepository: ChannelRepository,
    private val userRepository: UserRepository,
) : UseCase<RevertFlexiViewActionLocally.Param, Unit>(Dispatchers.IO) {
    data class Param(val flexi: Flexi)

    override suspend fun execute(parameters: Param) {
        val flexi = parameters.flexi
        val cid = channelRepository.getCurrentChannel().slug
        val oldUser = userRepository.fetchCurrentUser()
        if (!oldUser.isFlexiNotViewed(flexi)) return

        /**
         * Requires flexi.points and its view to be non-null; otherwise !! throws
         * NullPointerException.
         */
        val view = flexi.points?.view!!
        val deltaCoins = view.coins ?: 0.0
        val deltaExpoints = view.expoints ?: 0.0
        val newUser = oldUser.deductStat(
            cid,
            deltaCoins,
            deltaExpoints,
        )
        userRepository.updateUser(newUser)
    }
}
