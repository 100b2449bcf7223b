/*
 * Decides whether an interaction, given by id and type, may be shown, then sends it to the flexi
 * controller or the sequence manager. displayInteraction gathers the device class, the focus-block
 * state, the last clock id and what is already on screen, and hands them to PrepareActivity. It
 * stops when the result is not allowed, or when the activity was already answered and has zero
 * feedback time. Capping bookkeeping is launched on the lifecycle scope without waiting, and
 * completeDisplayInteraction then shows the activity. The SDK flag, context and auto block manager
 * are read through delegates on every access, and a disabled SDK makes the state queries report
 * nothing on screen.
 */
package com.valnolio.inthegametv

import android.content.Context

import com.valnolio.inthegametv.data.OverlayKind
import com.valnolio.inthegametv.di.AddOncePerUserAndCappingViewedIfNeededFactory
import com.valnolio.inthegametv.di.PrepareActivityFactory
import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.model.Device
import com.valnolio.inthegametv.domain.model.IActivity
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.domain.model.Sequence
import com.valnolio.inthegametv.domain.useCase.injectionValidation.PrepareActivity
import com.valnolio.inthegametv.domain.useCase.clock.AddOncePerUserAndCappingViewedIfNeeded
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.integration.AutoBlockManager
import com.valnolio.inthegametv.itg.savingState.ITGInteractionSavedState
import com.valnolio.inthegametv.utils.DesignUtils
import com.valnolio.inthegametv.utils.isPortrait
import com.valnolio.inthegametv.utils.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.valnolio.inthegametv.utils.DeviceUtils

class ITGInteractionController(
    private val lifecycleScope: CoroutineScope,
    private val autoBlockManagerDelegate: () -> AutoBlockManager?,
    private val clockController: ITGClockController,
    private val flexiController: FlexiController,
    private val popUpController: ITGPopUpController,
    private val sequenceManager: SequenceManager,
    private val isSDKEnabledDelegate: () -> Boolean,
    private val contextDelegate: () -> Context,
    private val overlayDidPresentContentDelegate: (ITGContent) -> Unit,
    private val overlayDidEndPresentingContentDelegate: (ITGContent) -> Unit
) {

    /**
     * Each of these three getters calls its delegate again on every read, so a change in SDK
     * state, context or manager shows up on the next access without rebuilding the controller.
     */
    private val isSDKEnabled: Boolean
        get() = isSDKEnabledDelegate.invoke()

    private val context: Context
        get() = contextDelegate()

    private val autoBlockManager: AutoBlockManager?
        get() = autoBlockManagerDelegate.invoke()

    val anyFocusableActivity: Boolean
        get() {
            // Only the flexi controller is asked, so a popup or a sequence alone never makes this
            // true.
            if (!isSDKEnabled) return false

             return flexiController.isFlexiFocusable()
        }
    var lastInteractionOptions: InteractionOptions? = null

    fun closeAll() {
        // Sequences are not stopped here; ITGKeyController calls stopSequence separately before
        // calling this.
        if (!isSDKEnabled) return
        flexiController.closeCurrentFlexi()
        popUpController.closeCurrentPopUp()
    }

    val anyActivity: Boolean
        get() {
            if (!isSDKEnabled) return false
            // Unlike anyFocusableActivity, a sequence counts here, while a popup alone does not.
            return flexiController.hasFlexi || sequenceManager.getHasSequences()
        }

    suspend fun displayInteraction(
        id: String,
        type: String,
        options: InteractionOptions,
        isRetry: Boolean = false,
        itgInteractionSavedState: ITGInteractionSavedState? = null,
        disregardBlockUnblock: Boolean = false
    ) {
        // Forwards with isInitiatedByClock and isInitiatedBySequence both false, so the request
        // counts as a direct one rather than one from the clock or a sequence.
        displayInteraction(id, type, options, isRetry, false, false, itgInteractionSavedState, disregardBlockUnblock)
    }

    suspend fun displayInteraction(
        id: String,
        type: String,
        options: InteractionOptions,
        isRetry: Boolean = false,
        isInitiatedByClock: Boolean = false,
        isInitiatedBySequence: Boolean = false,
        itgInteractionSavedState: ITGInteractionSavedState? = null,
        disregardBlockUnblock: Boolean = false
    ) {
        Logger.d(
            this::class.java.simpleName,
            "displayInteraction $id $type $isRetry isInitiatedBySequence=$isInitiatedBySequence"
        )

        // With no auto block manager, the request is treated as unblocked.
        val focusBlockState =
            autoBlockManager?.focusBlockState ?: AutoBlockManager.FocusBlockState.UNBLOCKED

        val prepareActivity = PrepareActivityFactory()
        val lastClockId = clockController.lastClockId

        // Landscape maps to MOBILE and portrait to MOBILE_PORTRAIT; only a context that reports
        // neither orientation falls through to SMART_TV.
        val device = if (DeviceUtils.isLandscape(context)) Device.MOBILE else if (context.isPortrait()) Device.MOBILE_PORTRAIT else Device.SMART_TV
        val prepareActivityResult = prepareActivity.invoke(
            PrepareActivity.Param(
                id = id,
                type = type,
                interactionOptions = options,
                lastClockId = lastClockId,
                device = device,
                focusBlock = if (focusBlockState == AutoBlockManager.FocusBlockState.NEEDS_CHECK) {
                    // A NEEDS_CHECK state is resolved now by the manager; if the delegate returns
                    // no manager on this second read, UNBLOCKED is used.
                    autoBlockManager?.checkBlockUnblock() ?: AutoBlockManager.FocusBlockState.UNBLOCKED
                } else {
                    focusBlockState
                },
                currentInteractions = currentContent(),
                disregardBlockUnblock = disregardBlockUnblock,
                isSDKEnabled = isSDKEnabled,
                currentClockSequenceId = if (sequenceManager.initiatedByClock) sequenceManager.getCurrentSequenceId() else null
            )
        )

        // PrepareActivity alone decides permission from all the inputs above; a refused request
        // leaves the screen untouched and launches no capping update.
        if (!prepareActivityResult.isAllowed) {
            Logger.d(this::class.java.simpleName, "displayInteraction injection isn't allowed")
            return
        }

        var iActivity = prepareActivityResult.iActivity
        val answers = prepareActivityResult.previousAnswer

        // Answers stored from an earlier viewing are applied to the activity before the answered
        // check below.
        if (answers != null) iActivity = iActivity?.acknowledgeAnswers(answers)

        // Example: a poll already answered with feedbackTime 0 is dropped here, while the same
        // poll with feedbackTime 5 goes on to display.
        if (iActivity != null && iActivity.getDidAnswer() && options.feedbackTime == 0) {
            Logger.d(
                this::class.java.simpleName,
                "displayInteraction couldn't display already answered activity with 0 feedback"
            )
            return
        }

        // The once-per-user and campaign capping record is written concurrently and may finish
        // before or after the display below; the interaction id is passed as clockId.
        lifecycleScope.launch {
            AddOncePerUserAndCappingViewedIfNeededFactory().invoke(
                AddOncePerUserAndCappingViewedIfNeeded.Params(
                    clockId = id,
                    campaignId = options.interactionMetadata?.campaign,
                    campaignCapping = options.campaignCapping
                )
            )
        }

        completeDisplayInteraction(
            activityType = prepareActivityResult.activityType,
            iActivity = iActivity,
            interactionOptions = options,
            isInitiatedBySequence = isInitiatedBySequence,
            isInitiatedByClock = isInitiatedByClock,
            itgInteractionSavedState,
            disregardBlockUnblock = disregardBlockUnblock
        )
    }

    private fun completeDisplayInteraction(
        activityType: ActivityType,
        iActivity: IActivity?,
        interactionOptions: InteractionOptions,
        isInitiatedBySequence: Boolean = false,
        isInitiatedByClock: Boolean = false,
        itgInteractionSavedState: ITGInteractionSavedState? = null,
        disregardBlockUnblock: Boolean = false
    ) {
        Logger.d(
            this::class.java.simpleName,
            "completeDisplayInteraction, id=${iActivity?.id}, activityType=$activityType, interactionOptions=${interactionOptions}, "
        )

        // Any other activity type is only logged, so the sequence manager and
        // lastInteractionOptions are left as they were.
        if (activityType != ActivityType.SEQUENCE && activityType != ActivityType.FLEXI) {
            Logger.d(this::class.java.simpleName, "completeDisplayInteraction, another slip is displayed")
            return
        }

        iActivity ?: run {
            Logger.d(this::class.java.simpleName, "completeDisplayInteraction, iActivity is null")
            return
        }

        // The sequence manager hears about a flexi before it is displayed, and a restored saved
        // state is passed on through isStateRestoring.
        if (activityType == ActivityType.FLEXI) {
            sequenceManager.onActivityAppeared(
                isSequenceItem = isInitiatedBySequence,
                isInitiatedBySequenceItem = false,
                overlayKind = OverlayKind.FLEXI,
                activityType = activityType,
                isStateRestoring = itgInteractionSavedState != null
            )
        }

        // Set only for activities that get past the type and null checks above.
        lastInteractionOptions = interactionOptions

        when (activityType) {
            ActivityType.FLEXI -> {
                // Any visible popup is closed first, so only the flexi remains.
                popUpController.closeCurrentPopUp()
                flexiController.display(
                    flexi = iActivity as Flexi,
                    interactionOptions = interactionOptions,
                    disregardBlockUnblock = disregardBlockUnblock
                )
            }
            ActivityType.SEQUENCE -> {
                sequenceManager.displaySequence(
                    sequence = iActivity as Sequence,
                    interactionMetadata = interactionOptions.interactionMetadata,
                    animationOptions = interactionOptions.animationOptions,
                    devices = interactionOptions.devices,
                    templateObject = DesignUtils.asOverrides(interactionOptions.overrides),
                    disregardBlockUnblock = disregardBlockUnblock,
                    initiatedByClock = isInitiatedByClock
                )
            }
            ActivityType.UNKNOWN -> Logger.e(this::class.java.simpleName, "completeDisplayInteraction invalid activity type")
            else -> { /* Intentionally empty */ }
        }
    }

    fun onActivityAppeared(content: ITGContent) {
        overlayDidPresentContentDelegate(content)
    }

    fun onActivityDisappeared(content: ITGContent) {
        overlayDidEndPresentingContentDelegate(content)
    }

    /**
     * Lists FLEXI before POPUP when both are shown and returns an empty list when the SDK is
     * disabled; sequences are never listed. displayInteraction passes this list to PrepareActivity
     * as the current interactions.
     */
    fun currentContent(): List<ITGContent> {
        if (!isSDKEnabled) return emptyList()

        return mutableListOf<ITGContent>().apply {
            if (flexiController.hasFlexi) {
                add(ITGContent.FLEXI)
            }
            if (isDisplayingPopup()) {
                add(ITGContent.POPUP)
            }
        }
    }

    fun isDisplayingPopup(): Boolean = popUpController.currentPopup != null
}
