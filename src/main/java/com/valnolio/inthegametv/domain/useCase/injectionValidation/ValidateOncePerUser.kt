/*
 * Checks whether an activity may be shown again: with hideAnswered set, it passes only if its id
 * is absent from the viewed activity ids.
 */
package com.valnolio.inthegametv.domain.useCase.injectionValidation

import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import com.valnolio.inthegametv.domain.useCase.user.FetchViewedActivityIds
import kotlinx.coroutines.Dispatchers

class ValidateOncePerUser(private val fetchViewedActivityIds: FetchViewedActivityIds) :
    SimpleUseCase<ValidateOncePerUser.Param, Boolean>(Dispatchers.IO) {

    data class Param(val id: String, val type: String, val hideAnswered: Boolean, val isClock: Boolean = false)

    override suspend fun execute(parameters: Param): Boolean {
        return if (parameters.hideAnswered) {
            val ids = fetchViewedActivityIds(Unit)
            !ids.contains(parameters.id)
        } else {
            // With hideAnswered false the viewed ids are never fetched and the check always
            // passes.
            true
        }
    }

}
