/*
 * Runs one sequence of interaction items at a time. The public displaySequence filters the items
 * through the validation use case, then a coroutine picks an item, waits for its delay and passes
 * it to the displayInteraction callback while holding sequenceMutex. The owner reports activities
 * appearing and closing; from those reports the sequence moves on, restarts or stops. The public
 * calls and the coroutines all share the same fields: the current sequence, activeSequenceIndex,
 * lastActivityId and displayedItemsCount. saveState takes a snapshot of these fields, and
 * restoreState can later reschedule a pending item with the time it still has to wait.
 */
package com.valnolio.inthegametv

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.gson.JsonObject
import com.valnolio.inthegametv.data.OverlayKind
import com.valnolio.inthegametv.di.AddViewedSequenceItemFactory
import com.valnolio.inthegametv.di.ChooseNextSequenceItemFactory
import com.valnolio.inthegametv.di.ClearViewedSequenceItemsFactory
import com.valnolio.inthegametv.di.ValidateSequenceItemsFactory
import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.model.AnalyticsModule
import com.valnolio.inthegametv.domain.model.AnimationOptions
import com.valnolio.inthegametv.domain.model.CloseInitiator
import com.valnolio.inthegametv.domain.model.Device
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.domain.model.Sequence
import com.valnolio.inthegametv.domain.model.SequenceItem
import com.valnolio.inthegametv.domain.useCase.base.Resource
import com.valnolio.inthegametv.domain.useCase.sequence.AddViewedSequenceItem
import com.valnolio.inthegametv.domain.useCase.sequence.ChooseNextSequenceItem
import com.valnolio.inthegametv.domain.useCase.sequence.ClearViewedSequenceItems
import com.valnolio.inthegametv.domain.useCase.sequence.ValidateSequenceItems
import com.valnolio.inthegametv.interaction.common.AnimationIn
import com.valnolio.inthegametv.interaction.common.AnimationOut
import com.valnolio.inthegametv.itg.savingState.ITGSequenceSavedState
import com.valnolio.inthegametv.utils.DesignUtils
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Display work runs in lifecycleCoroutineScope, so waits that are still pending are cancelled
 * along with the owning lifecycle. displayInteraction is the only way an item reaches the screen.
 */
class SequenceManager(
    private val lifecycleCoroutineScope: LifecycleCoroutineScope,
    private val displayInteraction: suspend (
        id: String,
        moduleId: String,
        interactionOptions: InteractionOptions,
        disregardBlockUnblock: Boolean
    ) -> Unit,
    private val isPortrait: () -> Boolean,
) {

    companion object {
        private const val TAG = "SequenceManager"
    }

    /**
     * This class reads only isSingleItemMode directly. The whole Mode is passed to the validation
     * and choose-next use cases, and ROTATION additionally clears the viewed history once no valid
     * items remain.
     */
    enum class Mode(
        val isSingleItemMode: Boolean,
        val isRandom: Boolean,
        val isLooped: Boolean = false
    ) {
        ALL(false, false),
        ALL_RANDOM(false, true),
        ONE(true, false),
        ONE_RANDOM(true, true),
        ROTATION(true, false, true)
    }

    /**
     * Main-looper handler. Here it is only cleared when a run starts, when an item is chosen and
     * when the sequence stops.
     */
    private val sequenceHandler = Handler(Looper.getMainLooper())

    private var templateObject: JsonObject? = null
    private var disregardBlockUnblock = false
    /**
     * Set from displaySequence or restoreState, and reset to false by stopSequence.
     */
    var initiatedByClock = false
        private set
    /**
     * Position inside validSequenceItems. After each choice it takes the index returned by
     * ChooseNextSequenceItem, which may lie past the index that was requested.
     */
    private var activeSequenceIndex = 0
    private var mode = Mode.ALL
    private var validSequenceItems: List<SequenceItem> = mutableListOf()
    private var currentSequence: Sequence? = null
    private var currentSequenceItem: SequenceItem? = null
    private var currentAnimationOptions: AnimationOptions? = null
    private var currentDevices: List<Device>? = null
    private var currentInteractionMetadata: InteractionMetadata? = null
    /**
     * Id of the most recently scheduled item. It is assigned before the delay, so a close reported
     * during the wait still matches it. It is empty while no sequence runs.
     */
    internal var lastActivityId = ""
    internal var lastActivityOverlayKind: OverlayKind? = null
    private var lastActivityType: ActivityType? = null
    private var displayJob: Job? = null
    /**
     * Zero marks the first item of a run. That item gets no delay and no short transition.
     */
    private var displayedItemsCount = 0
    /**
     * Item chosen for display. restoreState treats it as still pending when it differs from
     * currentSequenceItem.
     */
    private var nextAcceptableItem: SequenceItem? = null
    /**
     * Absolute time in epoch milliseconds at which the pending item is due.
     */
    private var nextSequenceItemScheduleTime: Long? = null
    /**
     * Held while an item is handed to displayInteraction. lockDisplaying lets outside code hold it
     * too, which suspends the display.
     */
    private val sequenceMutex = Mutex()

    /**
     * False when no item is current. Otherwise both the id and the ActivityType mapped from the
     * item's module must match.
     */
    fun isInitiatedBySequenceItem(
        initiatorId: String,
        initiatorActivityType: ActivityType
    ) = currentSequenceItem?.id == initiatorId
            && currentSequenceItem?.module?.let { ActivityType.asActivityType(it) } == initiatorActivityType

    fun getHasSequences(): Boolean = currentSequence != null

    fun getCurrentSequenceId() = currentSequence?.id

    /**
     * A null device list means the sequence targets no particular devices, so it keeps running.
     */
    fun invalidateSequence(device: Device) {
        if (currentDevices?.contains(device) == false) {
            stopSequence()
        }
    }

    /**
     * Resets the per-run settings, validates the items and starts from index 0. The returned Job
     * covers the whole first display, including that item's delay.
     */
    fun displaySequence(
        sequence: Sequence,
        interactionMetadata: InteractionMetadata?,
        animationOptions: AnimationOptions?,
        devices: List<Device>?,
        templateObject: JsonObject?,
        disregardBlockUnblock: Boolean,
        initiatedByClock: Boolean,
    ): Job {
        return lifecycleCoroutineScope.launch {
            // Drops handler callbacks left from an earlier run.
            sequenceHandler.removeCallbacksAndMessages(null)
            displayedItemsCount = 0
            mode = sequence.mode
            currentAnimationOptions = animationOptions
            currentInteractionMetadata = interactionMetadata
            currentDevices = devices
            this@SequenceManager.templateObject = templateObject
            this@SequenceManager.disregardBlockUnblock = disregardBlockUnblock
            this@SequenceManager.initiatedByClock = initiatedByClock
            Logger.d(TAG, "displaySequence sequence=${sequence.id}, items=${sequence.items.size}")
            activeSequenceIndex = 0
            // An empty sequence returns after the settings are applied but before it becomes
            // currentSequence.
            if (sequence.items.isEmpty()) {
                return@launch
            }
            currentSequence = sequence

            val validItemsResource = ValidateSequenceItemsFactory()(
                ValidateSequenceItems.Param(sequence, mode)
            )
            // Any non-Success resource counts as having no valid items.
            validSequenceItems = (validItemsResource as? Resource.Success)?.value ?: mutableListOf()
            // A rotation that has shown every item starts over from a cleared history
            if (validSequenceItems.isEmpty() && mode == Mode.ROTATION) {
                ClearViewedSequenceItemsFactory()(
                    ClearViewedSequenceItems.Param(sequence)
                )
                val resource = ValidateSequenceItemsFactory()(
                    ValidateSequenceItems.Param(sequence, mode)
                )
                validSequenceItems = (resource as? Resource.Success)?.value ?: mutableListOf()
            }
            // This call goes to the private suspend overload, which chooses and shows the item.
            displaySequence(activeSequenceIndex)
        }
    }

    /**
     * The call is ignored when no sequence runs, during a state restore, or when the sequence
     * itself opened the activity. A foreign activity stops the sequence. A sequence item has its
     * overlay kind and type recorded, which onActivityClosed uses later.
     */
    fun onActivityAppeared(
        isSequenceItem: Boolean,
        isInitiatedBySequenceItem: Boolean,
        overlayKind: OverlayKind,
        activityType: ActivityType,
        isStateRestoring: Boolean,
    ) {
        if (currentSequence != null && !isStateRestoring && !isInitiatedBySequenceItem) {
            Logger.d(
                TAG,
                "onActivityAppeared isSequenceItem=$isSequenceItem, isStateRestoring=$isStateRestoring, overlayKind=$overlayKind"
            )
            if (!isSequenceItem) {
                stopSequence()
            } else {
                lastActivityOverlayKind = overlayKind
                lastActivityType = activityType
            }
        }
    }

    fun onActivityClosed(
        activityId: String,
        isInitiatedBySequenceItem: Boolean,
        closeInitiator: CloseInitiator,
        overlayKind: OverlayKind,
    ) {
        if (currentSequence != null && !isInitiatedBySequenceItem) {
            Logger.d(
                TAG, "onActivityClosed lastActivityType=$lastActivityType, " +
                        "lastActivityId=$lastActivityId, activityId=$activityId, closeInitiator=$closeInitiator, overlayKind=$overlayKind"
            )
            // Example: the last item was a FLEXI and a POP_UP now closes. That counts as the
            // second overlay, and the sequence advances.
            val openSecondOverlay =
                overlayKind == OverlayKind.POP_UP && lastActivityOverlayKind == OverlayKind.FLEXI
            val needToStartDisplay = (lastActivityOverlayKind == overlayKind
                    && closeInitiator != CloseInitiator.POP_UP_REQUESTED)
            // Only the closing of the item last shown by the sequence moves the sequence on
            if (lastActivityId == activityId && (openSecondOverlay || needToStartDisplay)) {
                // A timed-out item moves straight on to the next one.
                val hasTimeout = closeInitiator == CloseInitiator.TIME_OUT
                // In single-item modes a FLEXI error reruns the whole sequence with the saved
                // settings, so an item is chosen again from a freshly validated list.
                if (closeInitiator == CloseInitiator.FLEXI_ERROR && mode.isSingleItemMode) {
                    currentSequence?.let {
                        displaySequence(
                            it,
                            currentInteractionMetadata,
                            currentAnimationOptions,
                            currentDevices,
                            templateObject,
                            disregardBlockUnblock,
                            initiatedByClock
                        )
                    }
                } else if (openSecondOverlay || hasTimeout) {
                    displayNextSequenceItem()
                } else if (closeInitiator == CloseInitiator.NEW_SEQUENCE
                    || closeInitiator == CloseInitiator.ANOTHER
                    || closeInitiator == CloseInitiator.SWITCH_ACTIVITY
                ) {
                    // These initiators end the sequence rather than advancing it.
                    stopSequence()
                } else if (closeInitiator != CloseInitiator.REDRAW) {
                    if (lastActivityId == activityId) {
                        // Non-user closes advance the sequence. A user close advances only for a
                        // non-answerable item that is not a FLEXI overlay; for example, the user
                        // closing an answerable item stops the sequence.
                        if (closeInitiator != CloseInitiator.USER
                            || (lastActivityType?.isAnswerable != true
                                    && overlayKind != OverlayKind.FLEXI)
                        ) {
                            displayNextSequenceItem()
                            return
                        }
                        stopSequence()
                    }
                }
            }
        }
    }

    /**
     * The template is stored as a string, and null animation options are saved as the default.
     */
    fun saveState(): ITGSequenceSavedState {
        return ITGSequenceSavedState(
            mode,
            currentSequence,
            currentSequenceItem,
            validSequenceItems,
            activeSequenceIndex,
            nextAcceptableItem,
            nextSequenceItemScheduleTime,
            lastActivityId,
            lastActivityOverlayKind,
            lastActivityType,
            templateObject?.toString(),
            disregardBlockUnblock,
            currentAnimationOptions ?: AnimationOptions.default,
            displayedItemsCount,
            currentInteractionMetadata,
            currentDevices,
            initiatedByClock,
        )
    }

    /**
     * Does nothing for a null state. Otherwise it restores every field and then reschedules the
     * pending item if one had not been shown yet.
     */
    fun restoreState(savedState: ITGSequenceSavedState?): Job {
        return lifecycleCoroutineScope.launch {
            if (savedState == null) return@launch
            // Cancels any wait in flight so that it cannot display an item in competition with the
            // restored one.
            displayJob?.cancel()
            displayJob = null
            currentAnimationOptions = savedState.animationOptions
            mode = savedState.mode
            currentSequence = savedState.currentSequence
            currentSequenceItem = savedState.currentSequenceItem
            validSequenceItems = savedState.validSequenceItems
            activeSequenceIndex = savedState.activeSequenceIndex
            nextAcceptableItem = savedState.nextAcceptableItem
            nextSequenceItemScheduleTime = savedState.nextSequenceItemScheduleTime
            lastActivityId = savedState.lastActivityId
            lastActivityOverlayKind = savedState.lastActivityOverlayKind
            lastActivityType = savedState.lastActivityType
            // The template string is turned back into a JsonObject through
            // DesignUtils.asOverrides.
            templateObject = DesignUtils.asOverrides(savedState.template)
            disregardBlockUnblock = savedState.disregardBlockUnblock
            displayedItemsCount = savedState.displayedItemsCount
            currentInteractionMetadata = savedState.interactionMetadata
            currentDevices = savedState.devices
            initiatedByClock = savedState.initiatedByClock

            val nextAcceptableItem = nextAcceptableItem
            // Either nothing was scheduled, or the scheduled item has already been shown.
            if (nextAcceptableItem == null || nextAcceptableItem == currentSequenceItem) return@launch

            // A pending item whose scheduled time has already passed is shown without waiting
            val nextSequenceItemDelay = if (displayedItemsCount > 0) {
                // Example: the item was due at T+5000 and the restore runs at T+2000, so the wait
                // is 3000 ms. A null schedule time gives a negative value, and delay returns at
                // once for values of zero or less.
                val scheduledTime = nextSequenceItemScheduleTime ?: 0L
                scheduledTime - System.currentTimeMillis()
            } else {
                0L
            }
            if (nextSequenceItemDelay <= 0) Logger.d(TAG, "restoreState ${nextAcceptableItem.id} scheduled time passed")

            val interactionOptions = InteractionOptions(
                nextAcceptableItem.timeToStay,
                nextAcceptableItem.isPause,
                true,
                false,
                nextAcceptableItem.feedbackTime.toInt(),
                null,
                overrides = templateObject.toString(),
                animationOptions = currentAnimationOptions ?: AnimationOptions.default,
                devices = currentDevices,
                interactionMetadata = currentInteractionMetadata?.inherit(AnalyticsModule.SEQUENCE)
            )
            // Set before the wait so that close events arriving in the meantime match this item.
            lastActivityId = nextAcceptableItem.id
            Logger.d(TAG, "restoreState displaySequence ${nextAcceptableItem.id} delay set up")
            delay(nextSequenceItemDelay)
            Logger.d(TAG, "restoreState displaySequence ${nextAcceptableItem.id} delay done")
            // This wait belongs to the Job returned by restoreState, not to displayJob.
            displaySequenceItem(
                nextAcceptableItem,
                interactionOptions,
                disregardBlockUnblock
            )
        }
    }

    /**
     * Returns true when there is no sequence or the closed activity is not the last item shown.
     * Otherwise it looks ahead without changing any state. Because && binds tighter than ||, the
     * good cases are ANOTHER, POP_UP_REQUESTED, or USER on an answerable last item. Example: a
     * USER close of a non-answerable item, followed by an item with isDelay false, returns false.
     */
    suspend fun isLastNotDelayedSequenceItemIfAvailable(
        closeInitiator: CloseInitiator,
        activityId: String,
    ): Boolean {
        Logger.d(
            javaClass.simpleName,
            "isLastNotDelayedSequenceItemIfAvailable closeInitiator $closeInitiator activityId $activityId lastActivityId $lastActivityId"
        )
        if (currentSequence == null || activityId != lastActivityId) return true
        val nextSequenceItem = prepareNextSequenceItem(activeSequenceIndex + 1)?.sequenceItem
        val isGoodRegardsWithSequence =
            closeInitiator == CloseInitiator.ANOTHER || closeInitiator == CloseInitiator.USER
                    && activityId == lastActivityId
                    && lastActivityType?.isAnswerable == true || closeInitiator == CloseInitiator.POP_UP_REQUESTED
        // False only when an immediate next item follows and the close does not end the sequence's turn
        return !(nextSequenceItem?.isDelay == false && !isGoodRegardsWithSequence)
    }

    /**
     * Has to be paired with unlockDisplaying. While it is held, displaySequenceItem suspends
     * before showing anything.
     */
    suspend fun lockDisplaying() {
        sequenceMutex.lock()
    }

    /**
     * Mutex.unlock throws IllegalStateException when the mutex is not locked.
     */
    fun unlockDisplaying() {
        sequenceMutex.unlock()
    }

    /**
     * Cancels any pending wait first, so at most one advance is in flight through displayJob. The
     * index is incremented inside the new coroutine.
     */
    private fun displayNextSequenceItem() {
        displayJob?.cancel()
        displayJob = lifecycleCoroutineScope.launch {
            Logger.d(TAG, "displayNextSequenceItem activeSequenceIndex=$activeSequenceIndex")
            activeSequenceIndex++
            displaySequence(activeSequenceIndex)
        }
    }

    /**
     * Cancelling displayJob stops a waiting item. A display that gets past its wait still returns
     * early, because displaySequenceItem finds currentSequence null.
     */
    internal fun stopSequence() {
        Logger.d(TAG, "stopSequence currentSequence=$currentSequence")
        currentAnimationOptions = null
        currentInteractionMetadata = null
        currentDevices = null
        currentSequence = null
        currentSequenceItem = null
        templateObject = null
        disregardBlockUnblock = false
        initiatedByClock = false
        nextSequenceItemScheduleTime = null
        validSequenceItems = mutableListOf()
        activeSequenceIndex = 0
        lastActivityId = ""
        displayedItemsCount = 0
        displayJob?.cancel()
        sequenceHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Only the sequence that is currently running can be closed by id.
     */
    fun closeSequenceById(id: String) {
        if (currentSequence?.id == id) {
            stopSequence()
        }
    }

    /**
     * Returns null when the use case fails or no acceptable item remains. Out carries the chosen
     * item and its index.
     */
    private suspend fun prepareNextSequenceItem(sequenceItemIndex: Int): ChooseNextSequenceItem.Out? {
        val chooseNextItemResource = ChooseNextSequenceItemFactory()(
            ChooseNextSequenceItem.Param(validSequenceItems, sequenceItemIndex, mode)
        )
        return (chooseNextItemResource as? Resource.Success)?.value
    }

    /**
     * Picks the first acceptable item at or after the given index. When none is found the sequence
     * stops; otherwise the item is scheduled and shown. Example: an item with isDelay set and
     * delayTime 3000, reached after two items have been shown, waits 3000 ms.
     */
    private suspend fun displaySequence(sequenceItemIndex: Int) {
        Logger.d(TAG, "displaySequence sequenceItemIndex=$sequenceItemIndex")
        sequenceHandler.removeCallbacksAndMessages(null)
        Logger.d(TAG, "displaySequence validItems=$validSequenceItems")
        val chooseNextItem = prepareNextSequenceItem(sequenceItemIndex)
        val firstAcceptableItem = chooseNextItem?.sequenceItem
        activeSequenceIndex = chooseNextItem?.sequenceItemIndex ?: sequenceItemIndex
        Logger.d(TAG, "displaySequence firstAcceptableItem=$firstAcceptableItem")
        if (firstAcceptableItem == null) {
            stopSequence()
            displayJob = null
        } else {
            nextAcceptableItem = firstAcceptableItem
            // The first item of a run is shown without its delay
            val nextSequenceItemDelay = if (firstAcceptableItem.isDelay && displayedItemsCount > 0) {
                firstAcceptableItem.delayTime
            } else {
                0L
            }
            // Saved so that restoreState can work out how much of the wait remains.
            nextSequenceItemScheduleTime = System.currentTimeMillis() + nextSequenceItemDelay
            val interactionOptions = InteractionOptions(
                firstAcceptableItem.timeToStay,
                firstAcceptableItem.isPause,
                true,
                false,
                firstAcceptableItem.feedbackTime.toInt(),
                null,
                overrides = templateObject.toString(),
                animationOptions = currentAnimationOptions ?: AnimationOptions.default,
                devices = currentDevices,
                interactionMetadata = currentInteractionMetadata?.inherit(AnalyticsModule.SEQUENCE)
            )
            // Set before the wait so that close events arriving in the meantime match this item.
            lastActivityId = firstAcceptableItem.id
            Logger.d(TAG, "displaySequence ${firstAcceptableItem.id} delay set up")
            delay(nextSequenceItemDelay)
            Logger.d(TAG, "displaySequence ${firstAcceptableItem.id} delay done")
            displaySequenceItem(
                firstAcceptableItem,
                interactionOptions,
                disregardBlockUnblock
            )
            // Cleared only once the item has been handed to displayInteraction.
            displayJob = null
        }
    }

    /**
     * Returns without showing anything if the sequence was stopped during the wait. It records the
     * item as viewed, which is the history ROTATION clears, then chooses the animations and
     * displays the item. The count and the current item are updated only after displayInteraction
     * returns.
     */
    private suspend fun displaySequenceItem(
        itemToDisplay: SequenceItem,
        interactionOptions: InteractionOptions,
        disregardBlockUnblock: Boolean
    ) {
        sequenceMutex.withLock {
            val currentSequence = currentSequence ?: return
            AddViewedSequenceItemFactory()(
                AddViewedSequenceItem.Param(currentSequence, itemToDisplay)
            )
            // Items after the first in a multi-item sequence use the short default transition
            val isTransition =
                displayedItemsCount > 0 && !mode.isSingleItemMode
            // When a FLEXI item is followed by another item, its exit also uses the 150 ms
            // default, so consecutive items flow into each other.
            val hasNextNonBreakingItem =
                ActivityType.asActivityType(itemToDisplay.module) == ActivityType.FLEXI
                        && prepareNextSequenceItem(activeSequenceIndex + 1) != null
            val options = if (isTransition) interactionOptions.copy(
                animationOptions = interactionOptions.animationOptions.copy(
                    animationIn = AnimationIn.defaultAnimation,
                    animationInTime = 150,
                    animationOut = if (hasNextNonBreakingItem) AnimationOut.defaultAnimation else interactionOptions.animationOptions.animationOut,
                    animationOutTime = if (hasNextNonBreakingItem) 150 else interactionOptions.animationOptions.animationOutTime
                ),
            ) else interactionOptions
            displayInteraction(
                itemToDisplay.id, itemToDisplay.module, options, disregardBlockUnblock
            )
            displayedItemsCount++
            this.currentSequenceItem = itemToDisplay
        }
    }
}
