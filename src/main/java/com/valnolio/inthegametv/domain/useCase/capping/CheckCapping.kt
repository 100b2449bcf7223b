/*
 * Decides whether a campaign may still be shown by asking the current user to check its capping.
 * FetchPauseAdClock skips a clock when this returns false.
 */
package com.valnolio.inthegametv.domain.useCase.capping

import com.valnolio.inthegametv.domain.model.CampaignCapping
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import kotlinx.coroutines.Dispatchers

class CheckCapping(
    private val userRepository: UserRepository
) : SimpleUseCase<CheckCapping.Param, Boolean>(Dispatchers.IO) {

    data class Param(
        val campaignId: String?,
        val campaignCapping: CampaignCapping?
    )

    override suspend fun execute(parameters: Param): Boolean {
        /**
         * The user is fetched before the null check, so a failing fetch ends execute even when no
         * capping applies.
         */
        val user = userRepository.fetchCurrentUser()

        return if (parameters.campaignId != null && parameters.campaignCapping != null) {
            val capped = user.checkCapping(parameters.campaignId, parameters.campaignCapping)

            capped
        } else {
            // With no campaign id or no capping rule there is nothing to limit, so the campaign
            // counts as usable.
            true
        }
    }
}
