/*
 * Decides whether an activity type may be injected: SEQUENCE and FLEXI pass, UNKNOWN fails, and
 * each call first logs the type under the class's simple name.
 */
package com.valnolio.inthegametv.domain.useCase.injectionValidation

import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers

class ValidateActivityIsEnabled :
    SimpleUseCase<ValidateActivityIsEnabled.Param, Boolean>(Dispatchers.IO) {

    data class Param(val activityType: ActivityType)

    override suspend fun execute(parameters: Param): Boolean {
        Logger.d(
            javaClass.simpleName,
            "validateActivityIsEnabled type=" + parameters.activityType
        )
        /**
         * The when has no else branch, so a new ActivityType constant needs its own result here
         * before this compiles.
         */
        return when (parameters.activityType) {
            ActivityType.UNKNOWN -> false
            ActivityType.SEQUENCE -> true
            ActivityType.FLEXI -> true
        }
    }
}
