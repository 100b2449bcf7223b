/*
 * Plays a flexi video element either as a native video or as a sequence of bitmap frames, and
 * reports playback progress as analytics events. init picks the mode from the model. In frame
 * mode, a resolver streams bitmap batches into allFrames and framesQueue, while
 * startRotatingFrames drains the queue on its own single thread and publishes each frame through
 * currentFrame. The view reports progress through onFrameDisplayed or onVideoStateChanged, and
 * sendEvent emits START, each quartile and COMPLETE at most once. init must run first because
 * model is lateinit; release cancels the jobs and pending callbacks and closes the rotation
 * dispatcher.
 */
package com.valnolio.inthegametv.flexi.components.video

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleCoroutineScope
import com.valnolio.inthegametv.flexi.FlexiFrameResolver
import com.valnolio.inthegametv.flexi.FlexiFrameResolver.BitmapItem
import com.valnolio.inthegametv.flexi.data.NetworkCallExecutorImpl
import com.valnolio.inthegametv.flexi.domain.FlexiAnalyticsImpl
import com.valnolio.inthegametv.flexi.domain.IFlexiAnalytics
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoAnalytics.FlexiVideoEvent
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoAnalytics.FlexiVideoEvent.COMPLETE
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoAnalytics.FlexiVideoEvent.FIRST_QUARTILE
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoAnalytics.FlexiVideoEvent.IMPRESSION
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoAnalytics.FlexiVideoEvent.MIDPOINT
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoAnalytics.FlexiVideoEvent.START
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoAnalytics.FlexiVideoEvent.THIRD_QUARTILE
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata
import com.valnolio.inthegametv.utils.Logger
import java.util.concurrent.Executors
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class FlexiVideoViewModel(
    private val context: Context,
    private val lifecycleScope: LifecycleCoroutineScope,
) {
    private val resolver = FlexiFrameResolver(context)
    private var frameLoadingJob: Job? = null
    private var frameRotatingJob: Job? = null
    private val videoEventScheduler = Handler(Looper.getMainLooper())
    /**
     * Holds every event already emitted, so sendEvent and scheduleEvent skip repeats; it is never
     * cleared, not even in release.
     */
    private val sentEvents = mutableListOf<FlexiVideoEvent>()
    private val flexiAnalytics: IFlexiAnalytics = FlexiAnalyticsImpl(NetworkCallExecutorImpl())
    /**
     * Rotation runs on this single thread, separate from the main-thread frame collection, which
     * is why the frame lists are locked; release closes it.
     */
    private val rotateDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    private val _currentFrame = MutableStateFlow<BitmapItem?>(null)
    val currentFrame = _currentFrame.asStateFlow()

    private val _isFramesReady = MutableStateFlow(false)
    val isFramesReady = _isFramesReady.asStateFlow()

    private val _isFramesFinished = MutableStateFlow(false)
    val isFramesFinished = _isFramesFinished.asStateFlow()

    private val _isFramesInError = MutableStateFlow(false)
    val isFramesInError = _isFramesInError.asStateFlow()

    lateinit var model: FlexiElement
    val requiredSoundLevel get() = model.soundAsFloat

    private var _mode: Mode = Mode.VIDEO
    val mode: Mode get() = _mode
    /**
     * allFrames keeps every frame received so rotation can restart from the beginning, while
     * framesQueue holds only the frames still to be shown; both are guarded by the framesQueue
     * lock.
     */
    private val allFrames = arrayListOf<BitmapItem>()
    private val framesQueue = mutableListOf<BitmapItem>()

    private var onCancelTimeoutDelegate: () -> Unit = {}

    fun init(flexiElement: FlexiElement, onCancelTimeoutDelegate: () ->Unit) {
        this.onCancelTimeoutDelegate = onCancelTimeoutDelegate
        model = flexiElement
        val isFrames = flexiElement.frames?.enabled == true || Uri.parse(flexiElement.value ?: "").lastPathSegment?.endsWith(".mov", ignoreCase = true) == true
        if (isFrames) {
            _mode = Mode.FRAMES
            initFrameResolver()
        } else {
            _mode = Mode.VIDEO
        }
    }

    fun onShown() {
        sendEvent(IMPRESSION)
    }

    fun onFirstFrameShown() {
        _isFramesReady.value = true
    }

    fun initFrameResolver() {
        // Only an explicit false cancels the timeout; a null loop leaves it running.
        if(model.loop == false) {
            onCancelTimeoutDelegate.invoke()
        }
        _mode = Mode.FRAMES
        frameLoadingJob?.cancel()
        // Any earlier load is cancelled first; the job runs in its own main-thread scope rather
        // than lifecycleScope, so only frameLoadingJob or release stops it.
        frameLoadingJob =
            CoroutineScope(Dispatchers.Main).launch {
                // Requires model.value to be non-null; frames arrive in batches of up to 90.
                resolver.resolve(
                    model.value!!,
                    model.frames ?: FlexiVideoMetadata.DEFAULT,
                    model.lastModified,
                    batchSize = 90,
                    model.manifest,
                )
                    .catch { it: Throwable ->
                        _isFramesInError.value = true
                        it.printStackTrace()
                    }.onEach { bitmapItems ->
                        if (allFrames.isEmpty() && bitmapItems.isNotEmpty()) {
                            _currentFrame.value = bitmapItems.first().copy(isPreview = true)
                        }
                        // Batches are appended on the main thread while rotation removes from the
                        // queue on rotateDispatcher, so both sides take this lock.
                        synchronized(framesQueue) {
                            allFrames += bitmapItems
                            framesQueue += bitmapItems
                        }
                        // The ready flag flips once, on the first non-empty batch;
                        // onFirstFrameShown can also set it.
                        if (bitmapItems.isNotEmpty() && isFramesReady.value == false) {
                            Logger.d(this@FlexiVideoViewModel.javaClass.simpleName, "frames ready")
                            _isFramesReady.value = true
                        }
                    }.launchIn(this)
            }
    }

    fun startRotatingFrames() {
        frameRotatingJob?.cancel()
        frameRotatingJob =
            lifecycleScope.launch(rotateDispatcher) {
                // Restarting refills the queue from allFrames so playback replays from frame one;
                // batches still loading are appended behind.
                synchronized(framesQueue) {
                    framesQueue.clear()
                    framesQueue += allFrames
                }
                while (isActive) {
                    when (val frame = synchronized(framesQueue) { framesQueue.getOrNull(0) }) {
                        // An empty queue is polled every 100 ms, so the loop keeps running after
                        // the last frame until it is cancelled.
                        null -> delay(100)
                        else -> {
                            if (frame.bitmapData != null) {
                                synchronized(framesQueue) { framesQueue.removeAt(0) }
                                _currentFrame.value = frame
                                Logger.d(this@FlexiVideoViewModel.javaClass.simpleName, "rotate frames: produce frame $frame")
                                // The frame stays current for its duration, read as milliseconds
                                // by delay.
                                delay(frame.duration)
                            } else {
                                // frames without bitmap data are shown without waiting
                                synchronized(framesQueue) { framesQueue.removeAt(0) }
                                _currentFrame.value = frame
                            }
                        }
                    }
                }
            }
    }

    fun onFrameDisplayed(currentIndex: Int, total: Int) {
        // Finished is true only while the last index is displayed and resets on any other index.
        _isFramesFinished.value = currentIndex == total - 1

        if (currentIndex == 0) {
            sendEvent(START)
        }

        // Percentages use integer division: index 30 of 120 gives 25 and fires FIRST_QUARTILE,
        // while index 29 gives 24 and does not; a jump past several thresholds fires each of them.
        if (currentIndex>0 && total > 0 && 100 * currentIndex / total >= 25) {
            sendEvent(FIRST_QUARTILE)
        }

        if (currentIndex>0 && total > 0 && 100 * currentIndex / total >= 50) {
            sendEvent(MIDPOINT)
        }

        if (currentIndex>0 && total > 0 && 100 * currentIndex / total >= 75) {
            sendEvent(THIRD_QUARTILE)
        }

        if (currentIndex == total - 1) {
            sendEvent(COMPLETE)
        }
    }
    fun onVideoStateChanged(videoState: VideoState, position: Long, duration: Long) {
        // Every state change drops pending quartile callbacks; when playing, they are rescheduled
        // from the new position.
        videoEventScheduler.removeCallbacksAndMessages(null)
        if (videoState == VideoState.PLAYING) {
            if (position == 0L) {
                sendEvent(START)
            } else if (position >= duration) {
                if (duration > 0) {
                    sendEvent(COMPLETE)
                }
            }
            if (duration > 0) {
                scheduleEvent(FIRST_QUARTILE, 0.25f, position, duration)
                scheduleEvent(MIDPOINT, 0.5f, position, duration)
                scheduleEvent(THIRD_QUARTILE, 0.75f, position, duration)
                scheduleEvent(COMPLETE, 1.0f, position, duration)
            }
        } else {
            // Stopping at or past the end also completes, which covers players that report the end
            // as a non-playing state.
            if (position >= duration) {
                if (duration > 0) {
                    sendEvent(COMPLETE)
                }
            }
        }
    }

    fun release() {
        Logger.d(this::class.java.simpleName, "release")
        frameLoadingJob?.cancel()
        frameRotatingJob?.cancel()
        videoEventScheduler.removeCallbacksAndMessages(null)
        rotateDispatcher.close()
        synchronized(framesQueue) {
            allFrames.clear()
            framesQueue.clear()
        }
    }

    private fun scheduleEvent(event: FlexiVideoEvent, percentile: Float, currentMs: Long, durationMs: Long) {
        if (sentEvents.contains(event).not()) {
            // Delay is the time left until the percentile; for example, 10000 ms at 0.5 from
            // position 3000 gives 2000 ms, and a point already passed gives a negative delay that
            // the Handler treats as due now.
            val delay = ((durationMs * percentile) - currentMs).roundToLong()
            videoEventScheduler.postDelayed({
                Logger.d(this::class.java.simpleName, "scheduleEvent execute $event $percentile")
                sendEvent(event)
            }, delay)
        }
    }

    private fun sendEvent(event: FlexiVideoEvent) {
        // Requires model.videoAnalytics to be non-null; each event is marked sent before the emit
        // is launched, so a failed emit is not retried.
        if (sentEvents.contains(event).not()) {
            sentEvents.add(event)
            CoroutineScope(Dispatchers.Main).launch {
                flexiAnalytics.emit(model.videoAnalytics!!.toFlexiAnalyticsEvent(event))
            }
        }
    }

    enum class Mode {
        /**
         * VIDEO plays the source directly, and FRAMES plays resolved bitmaps through currentFrame.
         */
        VIDEO, FRAMES;
    }

    enum class VideoState {
        /**
         * Only PLAYING schedules quartile callbacks; any other state just checks for completion.
         */
        PLAYING, NOT_PLAYING
    }
}
