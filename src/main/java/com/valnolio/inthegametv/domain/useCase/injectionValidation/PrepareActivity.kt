/*
 * Decides whether one interactive activity may be shown and returns a granted result carrying the
 * found activity, or a denied result. execute reads the Param fields and evaluates a
 * short-circuiting chain of local checks and injected validator use cases. Only when that whole
 * chain passes does it consult the capping check. The activity lookup is deferred behind
 * LazySuspend and is read only by the debug log and the granted branch. All work runs on
 * Dispatchers.IO through SimpleUseCase.
 */
package com.valnolio.inthegametv.domain.useCase.injectionValidation

import com.valnolio.inthegametv.ITGContent
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.ActivityPrepareResult
import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.model.Device
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.domain.useCase.activity.FindActivity
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import com.valnolio.inthegametv.domain.useCase.capping.CheckCapping
import com.valnolio.inthegametv.integration.AutoBlockManager
import com.valnolio.inthegametv.utils.LazySuspend
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Dispatchers

class PrepareActivity constructor(
    private val validateOncePerUser: ValidateOncePerUser,
    private val validateActivityIsEnabled: ValidateActivityIsEnabled,
    private val findActivity: FindActivity,
    private val validateIsActivityTypeBlocked: ValidateIsActivityTypeBlocked,
    private val checkCapping: CheckCapping
) : SimpleUseCase<PrepareActivity.Param, ActivityPrepareResult>(Dispatchers.IO) {

    override suspend fun execute(parameters: Param): ActivityPrepareResult {
        val id = parameters.id
        val type = parameters.type
        val interactionOptions = parameters.interactionOptions
        val device = parameters.device
        val focusBlockState = parameters.focusBlock
        val currentInteractions = parameters.currentInteractions
        val disregardBlockUnblock = parameters.disregardBlockUnblock
        val isSDKEnabled = parameters.isSDKEnabled
        val activityType = ActivityType.asActivityType(type)

        if (LibraryModule.enableLogs) Logger.d(
            javaClass.simpleName,
            "prepare activity id=$id, type=$type,activityType=$activityType,interactionOptions=$interactionOptions"
        )

        val iActivity = LazySuspend { findActivity(FindActivity.Param(id, activityType)) }
        // A null device list allows every device; a list of [TV] with device PHONE gives false.
        val isDeviceAllowed = interactionOptions.devices?.contains(device) ?: true

        // The && chain stops at the first false, so each later validator runs only when every
        // earlier check has passed. A true disregardBlockUnblock skips the focus-block state and
        // is also passed on to the type-block validator; a true result from that validator lets
        // the chain pass.
        var isValid = isSDKEnabled
                && isDeviceAllowed
                && isAllowedWithFlexi(currentInteractions, activityType)
                && (disregardBlockUnblock || focusBlockState == AutoBlockManager.FocusBlockState.UNBLOCKED)
                && isActivityEnabled(activityType)
                && isHideAnsweredValid(id, type, interactionOptions)
                && isActivityTypeBlocked(activityType, disregardBlockUnblock)
        // Capping is checked only after all other checks pass, so a denied activity never reaches
        // CheckCapping.
        if (isValid) {
            isValid = checkCapping(
                CheckCapping.Param(
                    interactionOptions.interactionMetadata?.campaign,
                    interactionOptions.campaignCapping
                )
            )
        }

        // The log line calls the validators again and reads iActivity() regardless of isValid, so
        // with logs on they run even when the chain stopped early.
        if (LibraryModule.enableLogs) Logger.d(
            javaClass.simpleName,
            ("prepare activity" +
                    " isValid=$isValid" + ",\n" +
                    "isDeviceAllowed=$isDeviceAllowed" + ",\n" +
                    "isActivityEnabled=${isActivityEnabled(activityType)}" + ",\n" +
                    "isHideAnsweredValid=${
                        isHideAnsweredValid(
                            id, type, interactionOptions
                        )
                    }" + ",\n" +
                    "isActivityTypeBlocked=${isActivityTypeBlocked(activityType, disregardBlockUnblock)}" + ",\n" +
                    "iActivity=${iActivity()}")
        )

        // The first argument to createGranted is always null here.
        return if (isValid) ActivityPrepareResult.createGranted(
            null,
            iActivity(),
            activityType
        ) else ActivityPrepareResult.createDenied()
    }

    /**
     * A FLEXI activity is always allowed; any other type is refused while ITGContent.FLEXI is
     * among the current interactions. For example, type POLL with currentInteractions [FLEXI]
     * gives false.
     */
    private fun isAllowedWithFlexi(
        currentInteractions: List<ITGContent>,
        activityType: ActivityType
    ): Boolean {
        return when {
            (activityType == ActivityType.FLEXI) -> true
            !currentInteractions.contains(ITGContent.FLEXI) -> true
            else -> false
        }
    }

    private suspend fun isActivityEnabled(activityType: ActivityType): Boolean {
        return validateActivityIsEnabled(ValidateActivityIsEnabled.Param(activityType))
    }

    /**
     * Passes the activity id, the raw type string and the hideAnswered option to
     * ValidateOncePerUser, which gives the result.
     */
    private suspend fun isHideAnsweredValid(
        id: String,
        type: String,
        interactionOptions: InteractionOptions
    ): Boolean {
        return validateOncePerUser(
            ValidateOncePerUser.Param(id, type, interactionOptions.hideAnswered)
        )
    }

    /**
     * The isPauseAd argument receives disregardBlockUnblock from execute.
     */
    private suspend fun isActivityTypeBlocked(activityType: ActivityType, isPauseAd: Boolean): Boolean {
        return validateIsActivityTypeBlocked(ValidateIsActivityTypeBlocked.Param(activityType, isPauseAd))
    }

    /**
     * Inputs for one preparation. type is the raw string that execute converts with
     * ActivityType.asActivityType, and focusBlock only matters when disregardBlockUnblock is
     * false.
     */
    data class Param(
        val id: String,
        val type: String,
        val interactionOptions: InteractionOptions,
        val lastClockId: String?,
        val device: Device,
        val focusBlock: AutoBlockManager.FocusBlockState,
        val currentInteractions: List<ITGContent>,
        val disregardBlockUnblock: Boolean,
        val isSDKEnabled: Boolean,
        val currentClockSequenceId: String?
    )
}
