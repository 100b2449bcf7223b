/*
 * Records that the current user viewed a clock and, when campaign data is given, a campaign
 * capping view. It runs on the IO dispatcher and saves the user only if something changed.
 */
package com.valnolio.inthegametv.domain.useCase.clock

import com.valnolio.inthegametv.domain.model.CampaignCapping
import com.valnolio.inthegametv.domain.repository.UserRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import kotlinx.coroutines.Dispatchers

class AddOncePerUserAndCappingViewedIfNeeded(private val userRepository: UserRepository) :
    SimpleUseCase<AddOncePerUserAndCappingViewedIfNeeded.Params, Unit>(Dispatchers.IO) {
    data class Params(val clockId: String, val campaignId: String?, val campaignCapping: CampaignCapping?)


    override suspend fun execute(parameters: Params) {
        try {
            var user = userRepository.fetchCurrentUser()
            // Snapshot taken before any change, so the equality check below can tell whether
            // either add produced a different user.
            val copy = user.copy()
            if (!user.viewedActivityIds.contains(parameters.clockId)) {
                user = user.addViewedOncePerUserActivity(parameters.clockId)
            }
            // A capping view is counted only when both a non-empty campaign id and a capping are
            // given; a null campaignId or null capping skips it.
            if (!parameters.campaignId.isNullOrEmpty() && parameters.campaignCapping != null) {
                user = user.addCampaignCappingView(parameters.campaignId)
            }
            // Skips the repository write when neither branch changed the user.
            if (copy != user) {
                userRepository.updateUser(user)
            }
        } catch (e: Exception) {
            // Failures from the fetch or the update are printed and swallowed, so the call still
            // completes normally.
            e.printStackTrace()
        }
    }
}
