/*
 * Schedules timed interactive content (clocks) against a video's playback position and shows each
 * clock when its time arrives. Playback callbacks or refreshClocks pass a video time into
 * scheduleContent. It fetches the clocks due from that time, arms one java.util.Timer task per
 * effective time, and starts preload jobs for clocks that are due soon. When a task fires, the
 * first candidate that passes the capping, once-per-user and device checks is posted through
 * postDelegate and shown through displayInteractionDelegate. The stored refresh time and its
 * wall-clock stamp let later calls extrapolate the current video time. When scheduleRelativeToInit
 * is set, time is measured from initializeTime instead and the playback callbacks return at once.
 */
package com.valnolio.inthegametv

import android.content.Context
import com.valnolio.inthegametv.di.CheckCappingFactory
import com.valnolio.inthegametv.di.FindActivityFactory
import com.valnolio.inthegametv.di.FindTemplateByIdFactory
import com.valnolio.inthegametv.di.GetClocksToScheduleFactory
import com.valnolio.inthegametv.di.GetLastClockIdFactory
import com.valnolio.inthegametv.di.GetLastRepeatableClockFactory
import com.valnolio.inthegametv.di.UpdateLastVideoDurationFactory
import com.valnolio.inthegametv.di.UpdateLastVideoStateFactory
import com.valnolio.inthegametv.di.UpdateLastVideoTimeFactory
import com.valnolio.inthegametv.di.ValidateOncePerUserFactory
import com.valnolio.inthegametv.domain.model.ActivityType
import com.valnolio.inthegametv.domain.model.ActualClock
import com.valnolio.inthegametv.domain.model.Device
import com.valnolio.inthegametv.domain.model.IActivity
import com.valnolio.inthegametv.domain.model.InteractionMetadata
import com.valnolio.inthegametv.domain.model.InteractionOptions
import com.valnolio.inthegametv.domain.useCase.activity.FindActivity
import com.valnolio.inthegametv.domain.useCase.base.Resource
import com.valnolio.inthegametv.domain.useCase.capping.CheckCapping
import com.valnolio.inthegametv.domain.useCase.channel.UpdateLastVideoDuration
import com.valnolio.inthegametv.domain.useCase.channel.UpdateLastVideoState
import com.valnolio.inthegametv.domain.useCase.channel.UpdateLastVideoTime
import com.valnolio.inthegametv.domain.useCase.clock.GetClocksToSchedule
import com.valnolio.inthegametv.domain.useCase.clock.GetLastClockId
import com.valnolio.inthegametv.domain.useCase.clock.GetLastRepeatableClock
import com.valnolio.inthegametv.domain.useCase.design.FindTemplateById
import com.valnolio.inthegametv.domain.useCase.injectionValidation.ValidateOncePerUser
import com.valnolio.inthegametv.preload.PreloadUtil
import com.valnolio.inthegametv.utils.Logger
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Dependencies arrive as lambdas, so the context, device, channel state and requested duration are
 * read each time they are invoked rather than once at construction.
 */
class ITGClockController(private val context: () -> Context,
    private val currentDevice: () -> Device,
    private val lifecycleScope: CoroutineScope,
    private val postDelegate: (Runnable) -> Unit,
    private val isChannelInitializedDelegate : () -> Boolean,
    private val overlayRequestedVideoDuration: () -> Long,
    private val displayInteractionDelegate: suspend (clockId: String?, clockType: String?, options: InteractionOptions, isClock: Boolean, disregardBlockUnblock: Boolean?, ) -> Unit) {

    /**
     * Shared by scheduleContent and invalidateLastClockId; each cancels the previous job before
     * launching its own, so an older fetch is superseded.
     */
    private var scheduleContentJob: Job? = null
    /**
     * Video time in ms passed to the last scheduleContent, paired with the wall-clock stamp below;
     * refreshClocks adds elapsed wall time, e.g. time 10000 stamped at T and refreshed at T+2500
     * reschedules from 12500.
     */
    private var lastClockRefreshTime: Long = 0L
    /**
     * Zero means no schedule has run since construction or resetContents, and refreshClocks then
     * uses lastClockRefreshTime unchanged.
     */
    private var lastClockRefreshTimeStamp: Long = 0L

    /**
     * Set by videoPlaying only while the channel is not yet initialized; no timers are armed in
     * that case.
     */
    @Volatile
    var initialVideoTime: Long = 0L

    var lastClockId: String? = null

    /**
     * Passed to both clock queries; videoSought and resetContents clear it.
     */
    var lastPausedClockID: String? = null

    /**
     * Wall-clock millis; when scheduleRelativeToInit is set, refreshClocks schedules from now
     * minus this value.
     */
    var initializeTime: Long = 0

    var scheduleRelativeToInit: Boolean = false

    /**
     * Read inside the schedule coroutine after its fetch, so a pause that arrives mid-fetch
     * discards the result.
     */
    @Volatile
    var isVideoPaused: Boolean = false

    /**
     * Pairs a clock id with its preload coroutine so cancelPreloadClocks can stop it.
     */
    data class PreloadJob(val clockId: String, val preloadJob: Job) {
        fun cancel() {
            preloadJob.cancel()
        }
    }

    private var preloadJobs = mutableListOf<PreloadJob>()

    /**
     * The returned job completes once refreshClocks has launched its own fetch, not when the
     * clocks are actually scheduled.
     */
    fun initiateRefreshClocks(): Job {
        return lifecycleScope.launch {
            refreshClocks()
        }
    }

    /**
     * Does nothing while the video is paused, unless scheduling is relative to init.
     */
    fun refreshClocks() {
        if (scheduleRelativeToInit) {
            scheduleContent(System.currentTimeMillis() - initializeTime)
        } else if (!isVideoPaused) {
            scheduleContent(if (lastClockRefreshTimeStamp != 0L)
                lastClockRefreshTime + (System.currentTimeMillis() - lastClockRefreshTimeStamp)
            else lastClockRefreshTime)
        }
    }

    /**
     * Recomputes lastClockId for a given time without arming any timers; it also cancels any
     * pending scheduleContent fetch.
     */
    private fun invalidateLastClockId(currentTime: Long = 0L) {
        scheduleContentJob?.cancel()
        scheduleContentJob = lifecycleScope.launch {
            val getLastClockId = GetLastClockIdFactory()
            val result = getLastClockId(GetLastClockId.Param(currentTime, lastPausedClockID))
            lastClockId = result.lastClockId
        }
    }

    /**
     * Clears timers and preloads and records the refresh time synchronously; only the clock fetch
     * and timer arming run in the coroutine.
     */
    private fun scheduleContent(currentTime: Long = 0L) {
        val startSchedulingTimeStamp = System.currentTimeMillis()
        removeAllTimers()
        cancelPreloadClocks()
        lastClockRefreshTime = currentTime
        lastClockRefreshTimeStamp = System.currentTimeMillis()
        scheduleContentJob?.cancel()
        scheduleContentJob = lifecycleScope.launch {
            val getClocksToSchedule = GetClocksToScheduleFactory()
            val result = getClocksToSchedule(GetClocksToSchedule.Param(currentTime, lastPausedClockID))
            // A pause during the suspended fetch drops this result entirely.
            if (isVideoPaused && !scheduleRelativeToInit) return@launch
            val midSchedulingTimeStamp = System.currentTimeMillis()
            // The fetch latency is subtracted from every delay so timers still land on the video
            // time, e.g. key 15000, currentTime 10000 and 300 ms latency give 4700 ms; keys
            // already past are coerced to 0 and fire immediately.
            val midScheduleTimeDiff = midSchedulingTimeStamp - startSchedulingTimeStamp
            Logger.d(this@ITGClockController.javaClass.simpleName, "scheduleContent time=$currentTime, midScheduleTimeDiff=$midScheduleTimeDiff, clocks=$result")
            lastClockId = result.lastClockId
            // Cleared again after the suspension so timers or preloads added in the meantime don't
            // run alongside this result.
            removeAllTimers()
            cancelPreloadClocks()
            val clocks = result.clocks
            // The preload window is CLOCK_MAX_PRECISION * 1000 = 30000 ms ahead of currentTime.
            preloadNextClocks(clocks.flatMap { it.value }, currentTime, CLOCK_MAX_PRECISION * 1000)
            // Keys are effective times; each value lists the candidate clocks at that time, and at
            // most one of them is displayed.
            clocks.forEach { (key, value) ->
                val timer = clockTimer
                val diff = (key - currentTime - midScheduleTimeDiff).coerceAtLeast(0L)
                val task = object : TimerTask() {
                    override fun run() {
                        val timerTask = this
                        lifecycleScope.launch {
                            // First clock that passes capping, once-per-user and device checks
                            val executeClock = value.find {
                                // Checks run per candidate in list order; once-per-user validation
                                // is called only when capping passes, and find stops at the first
                                // clock that passes every check.
                                val checkValidCappingClockUseCase = CheckCappingFactory()
                                val cappingValid = checkValidCappingClockUseCase(CheckCapping.Param(it.campaignId, it.campaignCapping))

                                val uniqueValid : Boolean = if (cappingValid) {
                                    val validation = ValidateOncePerUserFactory()
                                    val setUniqueUseCase = validation(
                                        ValidateOncePerUser.Param(
                                            it.id,
                                            it.module,
                                            it.oncePerUser,
                                            true
                                        )
                                    )
                                    setUniqueUseCase
                                } else {
                                    false
                                }

                                cappingValid && uniqueValid && (it.devices == null || it.devices!!.contains(currentDevice()))
                            }

                            if (executeClock != null) {
                                val clock = executeClock
                                Logger.d(
                                    this@ITGClockController.javaClass.simpleName,
                                    "scheduleContent executeClock=$executeClock"
                                )
                                // Display and the removal from timerList are handed to
                                // postDelegate instead of running on the Timer thread or inside
                                // this coroutine.
                                postDelegate {
                                    lastClockId = clock.id
                                    displayClock(clock)
                                    timerList.remove(timerTask)
                                }
                            }
                        }

                    }
                }

                // All tasks share the single clockTimer thread, so tasks run one after another.
                timer.schedule(task, diff)
                timerList.add(task)
            }
        }
    }

    /**
     * The list is copied and cleared before cancelling, so the loop never iterates preloadJobs
     * itself.
     */
    private fun cancelPreloadClocks() {
        Logger.d("ClockPreload", "cancel preloading clocks")
        val oldJobs = preloadJobs.toList()
        preloadJobs.clear()
        oldJobs.forEach { it.cancel() }
    }

    /**
     * Only future clocks with no sequence module, once-per-user flag, capping, conditions or
     * device mismatch are preloaded.
     */
    private fun preloadNextClocks(clocks: List<ActualClock>, currentTime: Long, preloadDuration: Long) {
        Logger.d("ClockPreload", "ppreloadNextClocks $clocks")
        val nextClocks = clocks
                .filter { ActivityType.asActivityType(it.module) != ActivityType.SEQUENCE &&
                        it.effectiveTime > currentTime &&
                        !it.oncePerUser &&
                        it.campaignCapping == null &&
                        (it.conditional?.conditions.isNullOrEmpty()) &&
                        (it.devices == null || it.devices!!.contains(currentDevice()) )}

        preloadJobs.addAll(nextClocks.map { startPreloadJob(it, preloadDuration,
                currentTime) })
    }
    private fun startPreloadJob(actualClock: ActualClock, preloadDuration: Long, currentTime: Long) : PreloadJob {
        // Preloading starts preloadDuration before the effective time, e.g. effective 50000,
        // current 10000 and duration 30000 wait 10000 ms, then get a timeout of min(40000, 30000)
        // = 30000 ms.
        val preloadDelay = (actualClock.effectiveTime - currentTime - preloadDuration).coerceAtLeast(0L)
        Logger.d("ClockPreload", "prepare preloading clock ${actualClock.clockId}, delayed by $preloadDelay, preload duration ${actualClock.effectiveTime- currentTime}")
        return PreloadJob(actualClock.clockId,
            lifecycleScope.launch {
                delay(preloadDelay)
                val timeout = min(actualClock.effectiveTime - currentTime, preloadDuration)
                // waitOnReady is given Long.MAX_VALUE, so this timeout is what bounds the wait; on
                // expiry the block yields null and the preload is simply abandoned.
                withTimeoutOrNull(timeout) {
                    FindActivityFactory()(FindActivity.Param(actualClock.id, ActivityType.asActivityType(actualClock.module)))?.let {
                        waitOnReadyClock(actualClock, it)
                    }
                }
            }
        )
    }

    private suspend fun waitOnReadyClock(actualClock: ActualClock, iActivity: IActivity) {
        Logger.d("ClockPreload", "start preloading clock ${actualClock.clockId}}")
        PreloadUtil.waitOnReady(context(), iActivity, Long.MAX_VALUE)
        Logger.d("ClockPreload", "done preloading clock ${actualClock.clockId}")
    }

    /**
     * Fire-and-forget wrapper used by timers and repeats; disregardBlockUnblock defaults to false.
     */
    private fun displayClock(clock: ActualClock, disregardBlockUnblock: Boolean = false) : Job {
        return lifecycleScope.launch {
            displayClockSynchronously(clock, disregardBlockUnblock)
        }
    }

    /**
     * Resolves the template, converts the result with toString, narrows timeToStay and
     * feedbackTime to Int, and always passes isClock as true.
     */
    suspend fun displayClockSynchronously(clock: ActualClock, disregardBlockUnblock: Boolean = false) {
        val findTemplateById = FindTemplateByIdFactory()
        val templateFile = findTemplateById(FindTemplateById.Param(clock.templateId)).toString()
        displayInteractionDelegate(clock.id, clock.module, InteractionOptions(clock.timeToStay.toInt(),  clock.isPause, clock.closePostInteraction, clock.oncePerUser, clock.feedbackTime?.toInt(), clock.conditional, templateFile, clock.buildAnimationOptions(), clock.devices, InteractionMetadata.buildClockMetadata(clock), clock.campaignCapping), true, disregardBlockUnblock)
    }

    /**
     * Cancels pending timers, marks playback paused, recomputes lastClockId for the pause time,
     * and stores duration, time and a not-playing state.
     */
    fun videoPaused(time: Long) {
        if (scheduleRelativeToInit) return
        Logger.d(javaClass.simpleName, "videoPaused time=$time")
        removeAllTimers()
        isVideoPaused = true
        invalidateLastClockId(time)
        lifecycleScope.launch {
            UpdateLastVideoDurationFactory()(UpdateLastVideoDuration.Param(overlayRequestedVideoDuration()))
            UpdateLastVideoTimeFactory()(UpdateLastVideoTime.UpdateLastVideoTimeParam(time))
            UpdateLastVideoStateFactory()(UpdateLastVideoState.UpdateLastVideoStateParam(false))
        }
    }

    /**
     * Playing seeks reschedule through videoPlaying; paused seeks only refresh lastClockId and the
     * stored duration and time, leaving the playing state untouched.
     */
    fun videoSought(time: Long) {
        if (scheduleRelativeToInit) return
        lastPausedClockID = null
        if (!isVideoPaused) {
            videoPlaying(time)
        } else {
            invalidateLastClockId(time)
            lifecycleScope.launch {
                UpdateLastVideoDurationFactory()(UpdateLastVideoDuration.Param(overlayRequestedVideoDuration()))
                UpdateLastVideoTimeFactory()(UpdateLastVideoTime.UpdateLastVideoTimeParam(time))
            }
        }
    }

    fun videoPlaying(time: Long) {
        if (scheduleRelativeToInit) return
        val isChannelInitialized = isChannelInitializedDelegate()
        Logger.d(javaClass.simpleName, "videoPlaying time=$time, isChannelInitialized=$isChannelInitialized")
        isVideoPaused = false
        val videoTimeDiff = (time - lastClockRefreshTime)
        val systemTimeDiff = (System.currentTimeMillis() - lastClockRefreshTimeStamp)
        // Reschedules when no timers exist, video or wall time has moved more than 100 ms since
        // the last refresh, or the two drift more than 30 ms apart; e.g. time 10050 reported at
        // T+60 after a refresh at 10000 stamped T gives a drift of 10 and keeps the existing
        // timers.
        if ((isChannelInitialized) && (timerList.isEmpty()
                        || abs(time - lastClockRefreshTime) > CLOCK_PRECISION
                        || System.currentTimeMillis() - lastClockRefreshTimeStamp > CLOCK_PRECISION
                        || abs(videoTimeDiff - systemTimeDiff )> CLOCK_MAX_PRECISION)) {
            scheduleContent(time)
        } else if (!isChannelInitialized) {
            Logger.d(javaClass.simpleName, "initialVideoTime=$time")
            initialVideoTime = time
        }
        // Storage updates run on every call, whether or not a reschedule happened.
        lifecycleScope.launch {
            UpdateLastVideoDurationFactory()(UpdateLastVideoDuration.Param(overlayRequestedVideoDuration()))
            UpdateLastVideoTimeFactory()(UpdateLastVideoTime.UpdateLastVideoTimeParam(time))
            UpdateLastVideoStateFactory()(UpdateLastVideoState.UpdateLastVideoStateParam(true))
        }
    }

    private var timerList = ArrayList<TimerTask>()

    /**
     * Created on first use as a non-daemon thread; removeAllTimers cancels its tasks but never the
     * Timer itself.
     */
    private val clockTimer by lazy { Timer("SettingUp", false) }

    fun removeAllTimers() {
        for (task in timerList) {
            task.cancel()
        }
        timerList.clear()
    }

    /**
     * Zeroing the stamp makes a later refreshClocks schedule from time 0; preload jobs and
     * lastClockId are left as they are.
     */
    fun resetContents() {
        removeAllTimers()
        lastClockRefreshTime = 0L
        lastClockRefreshTimeStamp = 0L
        lastPausedClockID = null
    }

    /**
     * Returns without effect when no clock has been shown yet, and displays only on a
     * Resource.Success result.
     */
    fun repeatPreviousClockQuestion(currentClockSequenceId: String? = null) : Job {
        return lifecycleScope.launch {
            val lastId = lastClockId ?: return@launch
            val clock = GetLastRepeatableClockFactory()
            val lastClock = clock(GetLastRepeatableClock.GetLastRepeatableClockParams(lastId, currentClockSequenceId))
            if (lastClock is Resource.Success) {
                displayClock(lastClock.value)
            }
        }
    }

    companion object {
        /**
         * Millisecond thresholds compared in videoPlaying; CLOCK_MAX_PRECISION also sets the
         * preload window when multiplied by 1000.
         */
        const val CLOCK_PRECISION = 100L
        const val CLOCK_MAX_PRECISION = 30L
    }
}
