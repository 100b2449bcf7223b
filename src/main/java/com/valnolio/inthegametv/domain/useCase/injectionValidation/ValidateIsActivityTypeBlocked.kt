/*
 * Returns true only for a FLEXI activity whose ad slot is not blocked, using the pause-ad block
 * check for pause ads and the general one otherwise.
 */
package com.valnolio.inthegametv.domain.useCase.injectionValidation

import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import com.valnolio.inthegametv.domain.useCase.channel.IsAllBlocked
import com.valnolio.inthegametv.domain.useCase.channel.IsAllIncludingPauseAdBlocked
import kotlinx.coroutines.Dispatchers

class ValidateIsActivityTypeBlocked(
    private val isAllIncludingPauseAdBlocked: IsAllIncludingPauseAdBlocked,
    private val isAllBlocked: IsAllBlocked
) : SimpleUseCase<ValidateIsActivityTypeBlocked.Param, Boolean>(Dispatchers.IO) {

    data class Param(val activityType: ActivityType, val isPauseAd: Boolean)

    override suspend fun execute(parameters: Param): Boolean {
        val activityType = parameters.activityType
        /**
         * The block use case runs before the type test, even for non-FLEXI types. Example: a FLEXI
         * pause ad with IsAllIncludingPauseAdBlocked false gives true; SEQUENCE always gives
         * false.
         */
        return if (parameters.isPauseAd) {
            //Pause Ad
            !isAllIncludingPauseAdBlocked(Unit) && activityType == ActivityType.FLEXI
        } else {
            //Regular Ad
            !isAllBlocked(Unit) && activityType == ActivityType.FLEXI
        }
    }
}
