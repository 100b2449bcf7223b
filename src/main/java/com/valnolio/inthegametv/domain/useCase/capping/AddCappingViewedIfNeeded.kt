/*
 * Records one view of a campaign for the current user: it loads the user, adds the campaign's
 * capping view, then saves the updated user, in that order, with Dispatchers.IO given to the base
 * use case.
 */
package com.valnolio.inthegametv.domain.useCase.capping

import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import kotlinx.coroutines.Dispatchers

class AddCappingViewedIfNeeded(
    private val userRepository: UserRepository
) : SimpleUseCase<AddCappingViewedIfNeeded.Params, Unit>(Dispatchers.IO) {

    data class Params(val campaignId: String?)

    override suspend fun execute(parameters: Params) {
        /**
         * A null or empty campaign id ends the call before the repository is touched.
         */
        if (parameters.campaignId.isNullOrEmpty()) return

        try {
            val user = userRepository.fetchCurrentUser()
            val updatedUser = user.addCampaignCappingView(parameters.campaignId)
            userRepository.updateUser(updatedUser)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
