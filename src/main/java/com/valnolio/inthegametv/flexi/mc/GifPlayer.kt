/*
 * Plays frame sequences into ImageViews, keeping one MCState per target view in mcStates.
 * preparePlayback drops any earlier state for the same view, starts loading frames through
 * FlexiFrameResolver into the state's lists, and observes two flows. One flow decodes each current
 * frame on IO and sets it on the view; the other starts rotation once the shared waitable state is
 * READY and preparing is off. Loaded frames are appended and rotated on one single-thread
 * dispatcher. prepare only pre-caches frames, and release cancels every state's jobs.
 */
package com.valnolio.inthegametv.flexi.mc

import android.content.Context
import android.widget.ImageView
import androidx.lifecycle.LifecycleCoroutineScope
import com.valnolio.inthegametv.flexi.FlexiFrameResolver
import com.valnolio.inthegametv.flexi.FlexiFrameResolver.BitmapItem
import com.valnolio.inthegametv.flexi.FlexiFrameResolver.Manifest
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.FlexiWaitableState
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata
import com.valnolio.inthegametv.utils.Logger
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class GifPlayer(private val context: Context) {
    /**
     * One resolver serves both the playback loading in initFrameResolver and the pre-caching in
     * prepare.
     */
    private val resolver = FlexiFrameResolver(context)

    /**
     * Equality covers the view too, so preparePlayback finds an old entry by target alone, while
     * prepare matches only value and frames.
     */
    data class MCKey(
        val value: String,
        val frames: FlexiVideoMetadata,
        val target: ImageView
    )

    /**
     * allFrames keeps every loaded frame; framesQueue is the copy that rotation consumes and
     * refills after the last index.
     */
    data class MCState(
        val waitableState: MutableStateFlow<FlexiWaitableState>,
        val allFrames: MutableList<BitmapItem>,
        val framesQueue: MutableList<BitmapItem>,
        val isPreparingValue: Boolean
    ) {
        private val _currentFrame: MutableStateFlow<BitmapItem?> = MutableStateFlow(null)
        val currentFrame: StateFlow<BitmapItem?> = _currentFrame.asStateFlow()

        private val _isPreparing: MutableStateFlow<Boolean> = MutableStateFlow(isPreparingValue)

        // Emits true only while the state is READY and preparing is false; distinctUntilChanged
        // stops repeated true values from restarting rotation, but a false followed by true starts
        // it again.
        val isReady: Flow<Boolean> = waitableState
            .combine(_isPreparing) { state, isPreparing ->
                state to isPreparing
            }
            .map { (state, isPreparing) ->
                state == FlexiWaitableState.READY && !isPreparing
            }
            .distinctUntilChanged()

        var loadingJob: Job? = null
        var rotatingJob: Job? = null
        var observingReadyStateJob: Job? = null
        var observingFramesJob: Job? = null

        fun updateCurrentFrame(bitmapItem: BitmapItem?) {
            _currentFrame.value = bitmapItem
        }

        // Appends rather than replaces, so it is called just after the last frame is taken and the
        // sequence loops.
        fun refreshQueue() {
            framesQueue.addAll(allFrames)
        }

        // Only a NOT_READY state becomes TERMINATING_ERROR; any other state is left as it is.
        fun notifyErrorState() {
            if (waitableState.value is FlexiWaitableState.NOT_READY) {
                waitableState.value = FlexiWaitableState.TERMINATING_ERROR
            }
        }

        // Called after every loaded batch, not only the first.
        fun notifyFramesReady() {
            IFlexiWaitable.tryUnlock(waitableState)
        }

        // Clearing this flag is what lets isReady turn true when the state is already READY.
        fun notifyPreparingIsOver() {
            _isPreparing.value = false
        }

        // Cancels all four jobs and empties both lists; the shared waitableState flow is not
        // reset.
        fun release() {
            rotatingJob?.cancel()
            loadingJob?.cancel()
            observingFramesJob?.cancel()
            observingReadyStateJob?.cancel()

            framesQueue.clear()
            allFrames.clear()
        }
    }

    /**
     * preparePlayback keeps at most one entry per ImageView.
     */
    private val mcStates = mutableMapOf<MCKey, MCState>()

    /**
     * Loading and rotation both mutate the frame lists on this one thread, so their changes never
     * interleave.
     */
    private val rotateDispatcher = Executors
        .newSingleThreadExecutor().asCoroutineDispatcher()

    private val prefetchDispatcher = Executors
        .newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * Keys of pre-caches in progress, so the same request is not started twice at once.
     */
    private val prepareList = mutableListOf<String>()

    /**
     * Ends preparing for every state; each state then starts rotating if its waitable state is
     * READY.
     */
    fun commitOnReady() {
        mcStates.forEach { (key, state) ->
            state.notifyPreparingIsOver()
        }
    }

    fun release() {
        mcStates.forEach { (key, state) ->
            state.release()
        }
        mcStates.clear()
    }

    fun preparePlayback(
        imageView: ImageView, waitableState: MutableStateFlow<FlexiWaitableState>,
        gifUrl: String, flexiVideoMetadata: FlexiVideoMetadata, lastModified: String?,
        lifecycleScope: LifecycleCoroutineScope,
        isPreparing: Boolean,
        manifest: Manifest?,
    ) {
        // Находим запись по совпадению imageView
        val existingEntry = mcStates.entries.find { it.key.target == imageView }
        // The old state is removed and released before the new one is built, so its rotation and
        // observers stop writing to this view.
        val existingKey = existingEntry?.key
        if (existingKey != null) {
            val removed = mcStates.remove(existingKey)
            Logger.d(
                this::class.java.simpleName,
                "preparePlayback $imageView remove key $existingKey, states ${mcStates.map { it.key.target }}"
            )
            removed?.release()
        }

        // Пересоздаём стейт
        Logger.d(
            this::class.java.simpleName, "preparePlayback $imageView " +
                    "create new instance," +
                    " states ${mcStates.map { it.key.target }}"
        )
        // Loading starts inside initFrameResolver; the observers below attach to the state it
        // returns.
        val (mcKey: MCKey, mcState: MCState) = initFrameResolver(
            imageView = imageView,
            gifUrl = gifUrl, version = lastModified,
            waitableState = waitableState,
            scope = lifecycleScope,
            gifMetadata = flexiVideoMetadata,
            isPreparing = isPreparing,
            manifest = manifest
        )
        mcStates[mcKey] = mcState

        // Shared by the observer lambda below and kept for the life of this observation.
        var decodePlan: DecodePlan? = null
        // Подписываемся на поток текущего кадра и отрисовываем его
        mcState.observingFramesJob = mcState.currentFrame
            .onEach { item ->
                if (item == null) return@onEach
                // Index 0 always satisfies the modulo, so a plan is computed on the first frame
                // and again on every PLAN_LIFETIME-th index.
                if (decodePlan == null || item.index % PLAN_LIFETIME == 0) {
                    decodePlan = canDecodeBitmapNow(
                        context,
                        flexiVideoMetadata.width,
                        flexiVideoMetadata.height
                    )
                    Logger.d(this::class.java.simpleName, "decode plan updated")
                }
                // Rotation skips frames without data, so this only guards against a null slipping
                // through.
                if (item.bitmapData == null) {
                    Logger.d(this::class.java.simpleName, "deferred is null ${item.index}")
                    return@onEach
                }
                // A failed decode is logged and the view keeps its previous bitmap.
                try {
                    val bitmap = item.bitmapData?.let {
                        withContext(Dispatchers.IO) {
                            FlexiFrameResolver.buildBitmap(it, decodePlan!!)
                        }
                    }
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap)
                    }
                } catch (_: Exception) {
                    Logger.d(
                        this::class.java.simpleName,
                        "resource is not yet ready ${item.index}"
                    )
                }
            }
            .launchIn(lifecycleScope)

        // Each true emission restarts rotation through startRotatingFrames, which cancels any
        // earlier rotating job.
        mcState.observingReadyStateJob = mcState.isReady
            .onEach { show ->
                if (show) {
                    startRotatingFrames(mcState, lifecycleScope)
                }
            }.launchIn(lifecycleScope)
    }

    /**
     * Returns early if an active state already uses this value and metadata, whatever its
     * lastModified.
     */
    suspend fun prepare(
        value: String,
        lastModified: String?,
        flexiVideoMetadata: FlexiVideoMetadata,
    ) {
        if (mcStates.isNotEmpty()) {
            mcStates.forEach {
                if (it.key.value == value && it.key.frames == flexiVideoMetadata)
                    return
            }
        }

        // lastModified is part of this key, so a newer version of the same source can be
        // pre-cached while an older one is in flight.
        val prepareKey = "${value}_${lastModified}_${flexiVideoMetadata}"

        if (prepareList.contains(prepareKey)) return

        prepareList.add(prepareKey)

        try {
            resolver.preCache(
                value, flexiVideoMetadata,
                lastModified
            )
        } finally {
            // Runs on success, failure or cancellation, so a later call can retry the same key.
            prepareList.remove(prepareKey)
        }
    }

    private fun initFrameResolver(
        imageView: ImageView, gifUrl: String, version: String?,
        waitableState: MutableStateFlow<FlexiWaitableState>,
        scope: LifecycleCoroutineScope, gifMetadata: FlexiVideoMetadata,
        isPreparing: Boolean, manifest: Manifest? = null
    ): Pair<MCKey, MCState> {
        val mcKey = MCKey(
            value = gifUrl,
            frames = gifMetadata,
            target = imageView
        )
        val mcState = MCState(
            waitableState = waitableState,
            allFrames = mutableListOf(),
            framesQueue = mutableListOf(),
            isPreparingValue = isPreparing
        )
        // Errors from resolve mark the state as failed only if it is still NOT_READY; the
        // collecting job is a child of loadingJob.
        mcState.loadingJob = scope.launch {
            resolver.resolve(mcKey.value, gifMetadata, version, 90, manifest)
                .catch {
                    mcState.notifyErrorState()
                    it.printStackTrace()
                }
                .onEach { frames ->
                    withContext(rotateDispatcher) {
                        mcState.allFrames.addAll(frames)
                        mcState.framesQueue.addAll(frames)
                    }
                    mcState.notifyFramesReady()
                }.launchIn(this)
        }

        return mcKey to mcState
    }

    /**
     * Ротация кадров ТОЛЬКО в этом корутине и только после ready=true
     */
    private fun startRotatingFrames(
        mcState: MCState,
        scope: LifecycleCoroutineScope,
    ) {
        // Отменяем предыдущую ротацию, если она была
        mcState.rotatingJob?.cancel()
        // Uses the single-thread dispatcher, so queue reads and changes stay ordered with the
        // loading appends.
        val rotatingJob = scope.launch(rotateDispatcher) {
            // Rebuilding the queue from allFrames restarts playback at the first loaded frame.
            mcState.framesQueue.clear()
            mcState.framesQueue.addAll(mcState.allFrames)
            // When the queue is empty the loop waits 100 ms before checking again.
            while (coroutineContext.isActive) {
                // Вытаскиваем первый элемент безопасно
                val item = mcState.framesQueue.getOrNull(0)
                // Frames without data are dropped with no delay; if such a frame has index count-1
                // (index 9 when count is 10), the queue is still refilled.
                if (item !== null && item.bitmapData == null) {
                    mcState.framesQueue.removeAt(0)
                    if (item.index == item.count.minus(1))
                        mcState.refreshQueue()
                    continue
                }
                // The frame is published and held for its own duration before the next one.
                if (item != null) {
                    mcState.framesQueue.removeAt(0)
                    if (item.index == item.count.minus(1))
                        mcState.refreshQueue()
                    mcState.updateCurrentFrame(item)
                    delay(item.duration)
                    continue
                }
                // Если очередь пуста — подержим короткую паузу
                delay(100)
            }
        }
        // Stored so release and the next startRotatingFrames call can cancel it.
        mcState.rotatingJob = rotatingJob
    }
}
