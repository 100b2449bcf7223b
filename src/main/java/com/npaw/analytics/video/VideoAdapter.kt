/*
 * Turns events fired by a player adapter and an ad adapter into named view requests such as init,
 * start, joinTime, pause, adBreakStart, adStart, adStop and stop, and sends them through a View's
 * request handler. The two inner listener classes translate adapter callbacks into async* methods.
 * Those methods read and flip the atomic VideoFlags and adjust the video, player and ad chronos,
 * so the order of calls decides which requests go out. Most state changes run on a single-thread
 * task executor through safeExecute, which waits for construction to finish first. CombinedOptions
 * resolves each setting from the per-video options first and then from the plugin-wide analytics
 * options. destroy() marks the adapter as destroying and stops the view; delayedDestroy then
 * finishes on a coroutine.
 */
package com.npaw.analytics.video

import android.app.Activity
import android.os.SystemClock
import com.npaw.NpawPlugin
import com.npaw.analytics.session.OnSessionRestartedListener
import com.npaw.analytics.session.Session
import com.npaw.analytics.utils.Log.analytics
import com.npaw.analytics.video.ads.AdAdapter
import com.npaw.analytics.video.base.BaseAdapterEventListener
import com.npaw.analytics.video.cdn.CdnParseService
import com.npaw.analytics.video.params.VideoGettersMixin
import com.npaw.analytics.video.player.PlayerAdapter
import com.npaw.core.listeners.background.BackgroundDetectionListener
import com.npaw.core.options.AnalyticsOptions
import com.npaw.core.sessions.VideoSession
import com.npaw.core.util.Chrono
import com.npaw.core.util.NPAWUtil
import com.npaw.core.util.StringUtil
import com.npaw.core.util.extensions.addTriggeredEvents
import com.npaw.core.util.thread.BasicThreadFactory
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.core.params.Param
import com.npaw.shared.extensions.Log
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import okhttp3.OkHttpClient
import com.npaw.shared.core.sessions.Session as SharedSession

@Suppress(
    "TooManyFunctions", "LargeClass",
    "MaxLineLength", "ComplexMethod"
)
/**
 * Wires the given player and ad adapters to its own event listeners during init. It creates a new
 * View, with a fresh view id, each time a content view starts. Every lifecycle notification loop
 * holds a lock on videoAdapterLifecycleListenerList, so other code that changes the list under the
 * same lock cannot run while a loop is going.
 */
class VideoAdapter(
    private val npawPlugin: NpawPlugin,
    private val eventConsumer: EventConsumer,
    private val httpMethod: HttpMethod,
    val options: VideoOptions,
    val identifier: String,
    playerAdapter: PlayerAdapter<*>,
    adAdapter: AdAdapter<*>,
    httpClient: OkHttpClient,
    private val viewIdProvider: ViewIdProvider,
    activity: Activity?,
    private val videoAdapterLifecycleListenerList: List<VideoAdapterLifecycleListener>,
    private val session: Session
) {

    /**
     * The thread factories are shared by every instance. safeExecute recognises the task
     * executor's threads by the naming pattern, so renaming a thread means updating that check as
     * well.
     */
    companion object {
        private const val taskExecutorThreadName = "adapter-task-executor"
        internal val adapterTaskThreadFactory: BasicThreadFactory =
            BasicThreadFactory.Builder().namingPattern(taskExecutorThreadName).build()
        internal val adapterDelayedStartThreadFactory: BasicThreadFactory =
            BasicThreadFactory.Builder().namingPattern("adapter-delayed-start-scheduler").build()
    }

    /**
     * Keeps the ad counters sent as strings with ad requests. incrementAdNumber counts ads in a
     * row at the same position and restarts at 1 when the position changes. Trace: pre break, then
     * two ads, gives breakNumber 1 and adNumber 1 then 2. A following mid break gives breakNumber
     * 1 and adNumber 1. A second mid break gives breakNumber 2, because lastPositionUpdate is
     * still "mid".
     */
    class AdNumberInfo(
        private val videoAdapter: VideoAdapter
    ) {
        private var breakNumber = 0
        private var adNumberInBreak = 0
        private var adNumber = 0

        /**
         * Written by VideoAdapter.getAdPosition on every call, not only when an ad starts. It is
         * read back for ad resume, stop, buffer, click and quartile params and for adBreakStop.
         */
        var lastAdPosition = ""
        /**
         * Only incrementAdNumber writes this. incrementBreakNumber compares against it without
         * updating it, so breaks follow the position of the last counted ad.
         */
        var lastPositionUpdate = ""

        fun getParams() = mapOf(
            "adNumber" to "$adNumber",
            "adNumberInBreak" to "$adNumberInBreak",
            "breakNumber" to "$breakNumber"
        )

        /**
         * The position comes from the last computed value and is not worked out again. The added
         * map's "position" entry wins over any key of the same name.
         */
        fun getParamsWithLastPosition() =
            getParams() + mapOf("position" to lastAdPosition)

        fun incrementAdNumber() {
            val adPosition = videoAdapter.getAdPosition()
            if (lastPositionUpdate == adPosition)
                adNumber++
            else
                adNumber = 1
            lastPositionUpdate = adPosition
        }

        fun incrementAdNumberInBreak() {
            adNumberInBreak++
        }

        /**
         * Clears the in-break counter first, so the ads of each new break count from 1 again once
         * incrementAdNumberInBreak runs.
         */
        fun incrementBreakNumber() {
            adNumberInBreak = 0
            if (lastPositionUpdate == videoAdapter.getAdPosition())
                breakNumber++
            else
                breakNumber = 1
        }

        fun resetBreakNumber() {
            breakNumber = 0
        }

        /**
         * Called from VideoAdapter.reset when a view stops. Clearing both position strings makes
         * the next ad or break count from 1 again.
         */
        fun reset() {
            resetBreakNumber()
            lastAdPosition = ""
            lastPositionUpdate = ""
            adNumber = 0
            adNumberInBreak = 0
        }
    }

    /**
     * Each instance takes the next id from viewIdProvider. init overwrites the "viewCode" and
     * "videoSession" common variables, so the most recently created view is the registered one.
     */
    private inner class View(
        private val session: SharedSession
    ) : VideoSession(viewIdProvider.nextViewId(), session) {

        /**
         * Created on first use. Calling execute, startPings, destroy or reading isDestroyed all
         * create it, and it shares the adapter's will-send listener list.
         */
        private val videoPlayerNqsRequestHandler: VideoPlayerNqsRequestHandler by lazy {
            VideoPlayerNqsRequestHandler(
                eventConsumer, httpMethod, coreAnalytics, this@VideoAdapter, videoGettersMixin, arrayWillSendListeners, this
            )
        }

        /**
         * Lazy so the same lambda instance is later passed to removeStateListener. A new lambda
         * would not match the one that was added.
         */
        private val listener: (SharedSession.State, SharedSession.State) -> Unit by lazy {
            { _: SharedSession.State, _: SharedSession.State -> }
        }

        init {
            addStateListener(listener)
            coreAnalytics.registerCommonVariable("videoAnalytics", "viewCode", viewId)
            coreAnalytics.registerCommonVariable("videoAnalytics", "videoSession", this)
        }

        internal fun removeListener() {
            removeStateListener(listener)
        }

        val isDestroyed: Boolean
            get() = videoPlayerNqsRequestHandler.isDestroyed

        @JvmOverloads
        fun execute(
            event: String,
            extraParams: Map<String, String> = mapOf(),
            onSuccessCallback: () -> Unit = {},
            onFailCallback: () -> Unit = {}
        ) {
            videoPlayerNqsRequestHandler.execute(event, extraParams, onSuccessCallback, onFailCallback)
        }

        @Volatile
        var pingsRunning = false

        fun startPings() {
            pingsRunning = true
            videoPlayerNqsRequestHandler.startPings()
        }

        fun stopPings() {
            pingsRunning = false
            videoPlayerNqsRequestHandler.stopPings()
        }

        /**
         * The handler is destroyed first, so isDestroyed turns true, which is what delayedDestroy
         * polls for. After that the state listener is removed and the session is disposed.
         */
        fun destroy() {
            videoPlayerNqsRequestHandler.destroy()
            removeListener()
            disposed()
        }
    }

    /**
     * Going to background runs the full stop path and coming back sends a resume. Each
     * AtomicBoolean skip flag is cleared by getAndSet, so one setting skips exactly one
     * transition.
     */
    private inner class BackgroundListener : BackgroundDetectionListener() {
        override fun onEnterBackground() {
            if (skipNextGoingBackgroundOrDestroyingActivity.getAndSet(false)) return
            stop()
        }

        override fun onEnterForeground() {
            // bypassNextStart is also consumed by asyncStart, so whichever of the two runs first
            // clears it.
            if (bypassNextStart.getAndSet(false)) return
            asyncResume()
        }
    }

    /**
     * Precedence for most settings is the per-video options, then the analytics options, then a
     * built-in default.
     */
    private inner class CombinedOptions(
        private val options: VideoOptions,
        private val analyticsOptions: AnalyticsOptions
    ) {
        fun isForceInit(): Boolean {
            return options.isForceInit ?: analyticsOptions.isForceInit ?: false
        }

        fun getWaitForMetadata(): Boolean {
            return options.waitForMetadata ?: analyticsOptions.waitForMetadata ?: false
        }

        fun getWaitForMetadataTimeout(): Long {
            // Falls back to 10000 when neither option is set. Both metadata checks compare this
            // value against the milliseconds elapsed since the player join chrono stopped.
            return options.waitForMetadataTimeout ?: analyticsOptions.waitForMetadataTimeout ?: 10000L
        }

        fun getJoinTimeCalculationMode(): VideoOptions.JoinTimeCalculationMode {
            return options.joinTimeCalculationMode
                ?: analyticsOptions.joinTimeCalculationMode
                ?: VideoOptions.JoinTimeCalculationMode.DEFAULT
        }

        /**
         * A null value counts as true here. Only an explicit false in either options object turns
         * it off; for example video null and analytics false give false.
         */
        fun getAdJoinFromAdBreakStart(): Boolean {
            return options.adJoinFromAdBreakStart != false &&
                analyticsOptions.adJoinFromAdBreakStart != false
        }

        fun getAdConnectedRequiresAdJoin(): Boolean {
            return options.adConnectedRequiresAdJoin != false &&
                analyticsOptions.adConnectedRequiresAdJoin != false
        }

        /**
         * Joins both lists with the video entries first and keeps duplicates. It returns null when
         * both are absent or empty, which isExtraMetadataReady treats as nothing to wait for.
         */
        fun getPendingMetadata(): List<String>? {
            val list = mutableListOf<String>()
            options.pendingMetadata?.let { list.addAll(it) }
            analyticsOptions.pendingMetadata?.let { list.addAll(it) }

            return if (list.isEmpty()) null else list
        }

        fun getContentCdn(): String? {
            return options.contentCdn ?: analyticsOptions.contentCdn
        }

        fun getAdTitle(): String? {
            return options.adTitle ?: analyticsOptions.adTitle
        }

        fun getAdResource(): String? {
            return options.adResource ?: analyticsOptions.adResource
        }

        fun getParseCdnNodeRequestDelayed(): Boolean? {
            return options.parseCdnNodeRequestDelayed ?: analyticsOptions.parseCdnNodeRequestDelayed
        }

        fun getAutoRestartOnMaxTimeExpiration(): Boolean? {
            return options.autoRestartOnMaxTimeExpiration ?: analyticsOptions.autoRestartOnMaxTimeExpiration
        }

        fun getContentMetadata(): Map<String, Any?>? {
            return mergeStringAnyMaps(analyticsOptions.contentMetadata, options.contentMetadata)
        }

        fun getContentMetrics(): Map<String, Any?>? {
            return mergeStringAnyMaps(analyticsOptions.contentMetrics, options.contentMetrics)
        }

        fun getContentCustomDimensions(): Map<String, Any?>? {
            return mergeStringAnyMaps(analyticsOptions.contentCustomDimensions, options.contentCustomDimensions)
        }

        fun getAdMetadata(): Map<String, Any?>? {
            return mergeStringAnyMaps(analyticsOptions.adMetadata, options.adMetadata)
        }

        /**
         * Returns null only when both maps are null or empty. If one of them is empty, the other
         * is returned as it is, without copying.
         */
        private fun mergeStringAnyMaps(
            analyticsMap: Map<String, Any?>?,
            videoMap: Map<String, Any?>?
        ): Map<String, Any?>? {
            return if ((analyticsMap == null || analyticsMap.isEmpty()) && (videoMap == null || videoMap.isEmpty())) {
                null
            } else {
                if (analyticsMap == null || analyticsMap.isEmpty()) {
                    videoMap
                } else if (videoMap == null || videoMap.isEmpty()) {
                    analyticsMap
                } else {
                    // The analytics entries go in first, so video entries override shared keys.
                    // For example {a:1,b:2} with {b:3} gives {a:1,b:3}.
                    val map = hashMapOf<String, Any?>()
                    map.putAll(analyticsMap)
                    map.putAll(videoMap)
                    map
                }
            }
        }
    }

    /**
     * The player's start callback drives the join path, and stop runs the full stop path. Buffer
     * begin and seek begin send nothing. The other events copy their params into a fresh HashMap
     * through addTriggeredEvents, so the caller's map is not changed.
     */
    private inner class SendPlayerEventsListener : BaseAdapterEventListener {
        override fun onFireStart(params: Map<String, String>?) {
            asyncJoin(params ?: emptyMap())
        }

        override fun onFireResume(params: Map<String, String>?) {
            asyncResume(HashMap<String, String>().addTriggeredEvents(params ?: emptyMap(), 0))
        }

        override fun onFireStop(params: Map<String, String>?) {
            stop()
        }

        override fun onFireBufferBegin(params: Map<String, String>?) {
            // Not implemented
        }

        override fun onFireBufferEnd(params: Map<String, String>?) {
            asyncBufferEnd(HashMap<String, String>().addTriggeredEvents(params ?: emptyMap(), 0))
        }

        override fun onFirePause(params: Map<String, String>?) {
            asyncPause(HashMap<String, String>().addTriggeredEvents(params ?: emptyMap(), 0))
        }

        override fun onFireSeekBegin(params: Map<String, String>?) {
            // Not implemented
        }

        override fun onFireSeekEnd(params: Map<String, String>?) {
            asyncSeekEnd(HashMap<String, String>().addTriggeredEvents(params ?: emptyMap(), 0))
        }

        override fun onFireError(params: Map<String, String>?) {
            asyncFireError(params ?: emptyMap())
        }
    }

    /**
     * Ad adapter callbacks are routed to the ad request methods. Seek begin, seek end and buffer
     * begin send nothing.
     */
    private inner class SendAdEventsListener : BaseAdapterEventListener {
        override fun onFireStart(params: Map<String, String>?) {
            asyncAdStart(HashMap<String, String>().addTriggeredEvents(params ?: emptyMap(), 0))
        }

        override fun onFireResume(params: Map<String, String>?) {
            asyncAdResume(HashMap<String, String>().addTriggeredEvents(params ?: emptyMap(), 0))
        }

        override fun onFireStop(params: Map<String, String>?) {
            asyncAdStop(HashMap<String, String>().addTriggeredEvents(params ?: emptyMap(), 0))
        }

        override fun onFireBufferBegin(params: Map<String, String>?) {
            // Not implemented
        }

        override fun onFireBufferEnd(params: Map<String, String>?) {
            asyncAdBufferEnd(HashMap<String, String>().addTriggeredEvents(params ?: emptyMap(), 0))
        }

        override fun onFirePause(params: Map<String, String>?) {
            asyncAdPause(HashMap<String, String>().addTriggeredEvents(params ?: emptyMap(), 0))
        }

        override fun onFireSeekBegin(params: Map<String, String>?) {
            // Not implemented
        }

        override fun onFireSeekEnd(params: Map<String, String>?) {
            // Not implemented
        }

        override fun onFireError(params: Map<String, String>?) {
            asyncAdError(HashMap<String, String>().addTriggeredEvents(params ?: emptyMap(), 0))
        }
    }

    /**
     * A snapshot of the player's joined flag, taken when an ad break stops. joinedState prefers
     * it, so the queued asyncAdBreakStop sees the state as it was when the break ended. It is set
     * back to null once that task has run.
     */
    @Volatile private var adBreakStopJoinedState: Boolean? = null

    /**
     * Holds the cancel function of the repeating delayed-start task. It is null when no such task
     * has been scheduled or after stopDelayedStart.
     */
    @Volatile private var cancelDelayedStart: (() -> Boolean)? = null

    private var currentActivityRef: WeakReference<Activity>? = null

    /**
     * True between adJoin and the following adStop or adBreakStop. When adConnectedRequiresAdJoin
     * is on, the content join is only moved to the current time if the ad really joined.
     */
    @Volatile private var currentAdHasJoined = false

    /**
     * Holds adBreakStart params while the ad adapter asks to delay that request. asyncAdBreakStart
     * or asyncAdBreakStop sends them later with a definite position and then clears them.
     */
    @Volatile private var delayedAdBreakStartParams: MutableMap<String, String>? = null

    /**
     * Every assigned view is added once to stillAliveViews, and views whose handler reports
     * destroyed are pruned along the way. The previous view is not destroyed here; it stays listed
     * until its handler finishes or delayedDestroy destroys it.
     */
    private var view: View? = null
        set(value) {
            synchronized(stillAliveViews) {
                var isAlreadyAlive = false
                val iterator = stillAliveViews.iterator()
                while (iterator.hasNext()) {
                    val aliveView = iterator.next()
                    if (aliveView == value) isAlreadyAlive = true
                    if (aliveView.isDestroyed) iterator.remove()
                }
                if (!isAlreadyAlive && value != null) stillAliveViews.add(value)
            }
            field = value
        }

    val analyticsOptions: AnalyticsOptions = npawPlugin.analyticsOptions
    private val combinedOptions by lazy { CombinedOptions(
        options,
        npawPlugin.analyticsOptions
    ) } // Lazy: needs updated analyticsOptions

    /**
     * A one-shot flag, consumed by onEnterBackground, that skips the stop once.
     */
    val skipNextGoingBackgroundOrDestroyingActivity = AtomicBoolean(false)
    /**
     * A one-shot flag. When asyncStart consumes it, the start is sent even if metadata or
     * attributes are still missing.
     */
    internal val bypassNextStart = AtomicBoolean(false)
    private val cdnParseService by lazy { CdnParseService(this, npawPlugin.analyticsOptions, httpClient) }

    /**
     * Consumed in asyncAdBreakStop. A post-roll break end then also stops the player adapter,
     * which ends the view.
     */
    var sendStopOnPostRoll = AtomicBoolean(false)

    /**
     * Swapping an adapter moves the listener registration from the old adapter to the new one. The
     * lifecycle pre- and post-register callbacks are called only from init, not on a swap.
     */
    var playerAdapter: PlayerAdapter<*> by Delegates.observable(playerAdapter) { _, old, new ->
        old.unregisterListeners()
        new.addEventListener(sendPlayerEventsListener)
        new.setVideoAdapter(this)
    }

    var adAdapter: AdAdapter<*> by Delegates.observable(adAdapter) { _, old, new ->
        old.unregisterListeners()
        new.addEventListener(sendAdEventsListener)
        new.setVideoAdapter(this@VideoAdapter)
    }

    private var adNumberInfo = AdNumberInfo(this)

    private val coreAnalytics = npawPlugin.core
    private val isOffline = npawPlugin.analyticsOptions.isOffline
    private val chronos by lazy { VideoChronos() }

    /**
     * User-named timers whose payload is sent as the "chronos" param. They are reset after
     * joinTime and on reset.
     */
    private val customChronos = CustomChronos()

    private val cleanDestroyedVideo: () -> Unit = { npawPlugin.clearDestroyedVideos() }

    private val backgroundDetectionListener by lazy { BackgroundListener() }
    private val sendPlayerEventsListener: BaseAdapterEventListener by lazy { SendPlayerEventsListener() }
    private val sendAdEventsListener: BaseAdapterEventListener by lazy { SendAdEventsListener() }

    /**
     * The same synchronized list is handed to every View's request handler. add and remove also
     * lock on it, so the contains check and the add happen as one step.
     */
    private val arrayWillSendListeners: MutableList<WillSendRequestListener> by lazy {
        Collections.synchronizedList(mutableListOf<WillSendRequestListener>())
    }

    private val flags by lazy { VideoFlags() }
    val flagsState: VideoFlags.View = flags.View()

    /**
     * In non-legacy join mode, the point from which ad join is measured when isAdConnected is set.
     * It is stamped at init, at adBreakStart after content joined, and at adStop.
     */
    @Volatile
    private var adConnectedTime = Chrono.now

    /**
     * Counted down in init once both adapters are wired. Tasks queued by adapter callbacks during
     * construction block on it until then.
     */
    private val taskWaitForInitLatch = CountDownLatch(1)

    /**
     * A single thread, so queued tasks run one at a time in submission order. Flag checks followed
     * by getAndSet inside a task therefore do not interleave with other queued tasks.
     */
    private val taskExecutor: ExecutorService by lazy { Executors.newSingleThreadExecutor(adapterTaskThreadFactory) }
    /**
     * Runs processDelayedStart once a second. destroy shuts it down; with the default executor
     * policy, periodic tasks do not run after shutdown.
     */
    private val delayedStartScheduler by lazy { ScheduledThreadPoolExecutor(1, adapterDelayedStartThreadFactory) }

    /**
     * destroying is set when destroy() begins, and destroyed only at the end of delayedDestroy.
     * isDelayedDestroyRunning lets that coroutine start only once.
     */
    private val destroyed = AtomicBoolean(false)
    private val destroying = AtomicBoolean(false)
    private val isDelayedDestroyRunning = AtomicBoolean(false)

    private val destroyScope by lazy { CoroutineScope(Dispatchers.Default) }

    /**
     * Acts only when autoRestartOnMaxTimeExpiration is true and a view is initialized. It replaces
     * the view, so later requests use a session obtained again by newView. The old view's pings
     * are stopped but the view is not destroyed here.
     */
    private val sessionRestartedListener by lazy {
        OnSessionRestartedListener {
            if (combinedOptions.getAutoRestartOnMaxTimeExpiration() == true) {
                Log.analytics.verbose("Session restarted - restarting video with new session")
                taskExecutor.safeExecute {
                    if (flagsState.isInitialized) {
                        view?.stopPings()
                        newView()
                        view?.startPings()
                    }
                }
            }
        }
    }

    private val videoGettersMixin by lazy {
        VideoGettersMixin(coreAnalytics, npawPlugin, options, this, cdnParseService, session.sessionParams)
    }

    /**
     * Every view created by this adapter stays here until its handler reports destroyed.
     * delayedDestroy destroys whatever remains.
     */
    private val stillAliveViews: MutableList<View> by lazy { Collections.synchronizedList(mutableListOf<View>()) }

    /**
     * The order matters. Pre-register callbacks come before the listeners are wired, the latch
     * opens after both adapters are wired, then post-register and created callbacks run, and the
     * session listener is added last.
     */
    init {
        coreAnalytics.addBackgroundDetectionListener(backgroundDetectionListener)

        synchronized(videoAdapterLifecycleListenerList) {
            for (listener in videoAdapterLifecycleListenerList) listener.onPlayerAdapterPreRegister(this, null, playerAdapter)
        }
        playerAdapter.addEventListener(sendPlayerEventsListener)
        playerAdapter.setVideoAdapter(this)
        synchronized(videoAdapterLifecycleListenerList) {
            for (listener in videoAdapterLifecycleListenerList) listener.onAdAdapterPreRegister(this, null, adAdapter)
        }
        adAdapter.addEventListener(sendAdEventsListener)
        adAdapter.setVideoAdapter(this)
        // Opening the latch here releases any task queued by setVideoAdapter or addEventListener
        // above.
        taskWaitForInitLatch.countDown()
        synchronized(videoAdapterLifecycleListenerList) {
            for (listener in videoAdapterLifecycleListenerList) listener.onPlayerAdapterPostRegister(this, null, playerAdapter)
        }
        synchronized(videoAdapterLifecycleListenerList) {
            for (listener in videoAdapterLifecycleListenerList) listener.onAdAdapterPostRegister(this, null, adAdapter)
        }

        synchronized(videoAdapterLifecycleListenerList) {
            for (listener in videoAdapterLifecycleListenerList) listener.onVideoAdapterCreated(this)
        }

        this.session.addOnSessionRestartedListener(sessionRestartedListener)
    }

    /**
     * True if any one of the ad adapter, the video options or the analytics options sets the flag
     * to true; null counts as false.
     */
    internal val delegateToAdAdapter
        get() = adAdapter.delegateToAdAdapter == true
            || options.delegateToAdAdapter == true
            || analyticsOptions.delegateToAdAdapter == true

    internal val shouldDelayJoinTime
        get() = adAdapter.shouldDelayJoinTime() || playerAdapter.shouldDelayJoinTime()

    private val currentActivity get() = currentActivityRef?.get()

    /**
     * Registering the same listener twice has no effect.
     */
    fun addOnWillSendRequestListener(willSendRequestListener: WillSendRequestListener) {
        synchronized(arrayWillSendListeners) {
            if (!arrayWillSendListeners.contains(willSendRequestListener)) {
                arrayWillSendListeners.add(willSendRequestListener)
            }
        }
    }

    fun removeOnWillSendRequestListener(willSendRequestListener: WillSendRequestListener) {
        synchronized(arrayWillSendListeners) {
            arrayWillSendListeners.remove(willSendRequestListener)
        }
    }

    /**
     * Execute a task on the video adapter task executor.
     * Runs it directly when already on the task executor thread.
     *
     * @param task the task to be executed
     */
    fun ExecutorService.safeExecute(task: () -> Unit) {
        // On a task thread the task runs inline instead of being queued behind itself. Once the
        // adapter is destroyed or the executor is shut down, the task is dropped without notice. A
        // rejection that happens between the check and execute is caught and logged.
        if (Thread.currentThread().name.contains(taskExecutorThreadName)) task()
        else if (!isDestroyed() && !isShutdown && !isTerminated) {
            try {
                execute {
                    taskWaitForInitLatch.await()
                    task()
                }
            } catch (t: Throwable) {
                Log.analytics.error("Unexpected edge case encountered in safeExecute(). Error details: $t")
            }
        }
    }

    fun isDestroyed(): Boolean = destroyed.get()

    fun isDestroying(): Boolean = destroying.get()

    /**
     * fireInit only queues a forced asyncStart when called off the task thread, while execute
     * below uses whatever view exists at that moment. On the task thread, fireInit runs inline, so
     * the view exists first.
     */
    fun forceExecute(
        event: String,
        extraParams: Map<String, String> = emptyMap(),
        onSuccessCallback: () -> Unit = {},
        onFailCallback: () -> Unit = {}
    ) {
        if (!flagsState.isInitialized) {
            fireInit()
        }
        view?.execute(event, extraParams, onSuccessCallback, onFailCallback)
    }

    /*
     * Params
     */

    /* Internal methods */
    fun getParam(param: String?): Any? {
        // A null key returns null without asking the getters mixin.
        if (param == null) return null
        return videoGettersMixin.getParam(param)
    }

    /* Content Metadata getters */
    fun isLive(): Boolean = getParam("live") == true

    /**
     * Offline takes precedence over live. isLive counts only a Boolean true param, so any other
     * value means VoD.
     */
    @Suppress("unused")
    @Param(key = "playbackType", priority = 9)
    fun getContentPlaybackType() = if (isOffline) "Offline" else if (isLive()) "Live" else "VoD"

    @Suppress("unused")
    @Param(key = "player", priority = 10)
    fun getPlayerName() = playerAdapter.playerName

    @Suppress("unused")
    @Param(key = "pluginInfo", priority = 9)
    fun getPluginInfo(): String {
        val versions = HashMap<String, String?>(3)
        versions["lib"] = "7.3.25-android-sdk"
        versions["adapter"] = playerAdapter.version
        versions["adAdapter"] = adAdapter.version

        return StringUtil.toString(versions)
    }

    /* Ads getters */
    @Suppress("unused")
    @Param(key = "position", priority = 9)
    fun getAdPosition(): String {
        // The PRE, MID and POST positions map directly; UNKNOWN is inferred. Before the content
        // has joined it is "pre". It is "post" once lastAdPosition was "post" or the playhead is
        // within 2.0 of the duration; for example duration 120 with playhead 119 gives post.
        // Otherwise it is "mid". Every call stores the result in lastAdPosition.
        val adAdapter = adAdapter
        val adPosition = when (adAdapter.position) {
            AdAdapter.AdPosition.PRE -> "pre"
            AdAdapter.AdPosition.MID -> "mid"
            AdAdapter.AdPosition.UNKNOWN -> {
                val playerAdapter = playerAdapter
                // A missing playhead counts as 0.0. A missing duration never yields post, unless
                // lastAdPosition already says so.
                val currentTime = playerAdapter.playhead ?: 0.0
                val duration = playerAdapter.duration
                val isAdPositionPost = duration != null && currentTime >= duration - 2.0
                when {
                    joinedState.not() -> "pre"
                    adNumberInfo.lastAdPosition == "post" || isAdPositionPost -> "post"
                    else -> "mid"
                }
            }
            AdAdapter.AdPosition.POST -> "post"
        }
        adNumberInfo.lastAdPosition = adPosition
        return adPosition
    }

    /**
     * Uses the snapshot taken at ad break stop while one exists, and otherwise the live player
     * flag.
     */
    private val joinedState: Boolean
        get() = adBreakStopJoinedState ?: playerAdapter.flagsState.isJoined

    /**
     * Reuses the app session from the common variables only while it is in INIT state or active;
     * otherwise it falls back to the core session. The setter then records the new view in
     * stillAliveViews.
     */
    private fun newView() {
        val appSession = (coreAnalytics.getCommonVariable(
            "appAnalytics",
            "appSession"
        ) as? SharedSession)?.takeIf { session ->
            session.state == SharedSession.State.INIT || session.isActive
        } ?: coreAnalytics.session

        view = View(appSession)
    }

    @Param(key = "cdn", priority = 11)
    fun getCdn(): Any? {
        // While the balancer reports active switching, a fixed marker string replaces the
        // configured content CDN.
        return if (coreAnalytics.getCommonVariable("balancer", "activeSwitching") == true) "ACTVSWIT"
        else combinedOptions.getContentCdn()
    }

    fun getLastUsedCdn(): Any? = coreAnalytics.getCommonVariable("balancer", "lastUsedCDN")

    @Param(key = "profile", priority = 10)
    fun getProfileName(): Any? = coreAnalytics.getCommonVariable("balancer", "profileName")

    @Param(key = "bucket", priority = 10)
    fun getBucketName(): Any? = coreAnalytics.getCommonVariable("balancer", "bucketName")

    /**
     * A missing byte count is reported as 0.
     */
    @Param(key = "cdnDownloadedTraffic", priority = 10)
    fun getCdnDownloadedTraffic() = npawPlugin.balancer.stats.cdnStats.totalDownloadedBytes ?: 0L

    @Param(key = "p2pDownloadedTraffic", priority = 10)
    fun getP2pDownloadedTraffic() = npawPlugin.balancer.stats.p2pStats.downloadedBytes ?: 0L

    @Param(key = "uploadTraffic", priority = 10)
    fun getUploadedTraffic() = npawPlugin.balancer.stats.p2pStats.uploadedBytes ?: 0L

    @Param(key = "segmentDuration", priority = 10)
    fun getSegmentDuration() = npawPlugin.balancer.stats.segmentDuration

    @Param(key = "pingTime", priority = 10)
    fun getPingTime(): Int? = view?.config?.pingTime

    @Param(key = "properties", priority = 11)
    fun getMergedContentMetadata(): String? {
        val contentMetadata = combinedOptions.getContentMetadata()

        return contentMetadata?.let { StringUtil.toString(contentMetadata) }
    }

    @Param(key = "metrics", priority = 11)
    fun getMergedContentMetrics(): Map<String, Any?>? {
        // Only Float, Double, Int and Long values are formatted. For example {a:1, b:"x"} keeps
        // only a.
        val contentMetrics = combinedOptions.getContentMetrics()

        return contentMetrics?.let {
            StringUtil.formatMetrics(contentMetrics.filterValues { value ->
                value is Float || value is Double || value is Int || value is Long
            })
        }
    }

    @Param(key = "dimensions", priority = 11)
    fun getMergedContentCustomDimensions(): Map<String, Any?>? {
        return combinedOptions.getContentCustomDimensions()
    }

    @Param(key = "adProperties", priority = 11)
    fun getMergedAdMetadata(): String? {
        val adMetadata = combinedOptions.getAdMetadata()

        return adMetadata?.let { StringUtil.toString(adMetadata) }
    }

    @Param(key = "chronos", priority = 11)
    fun getCustomChronosParam(): String? {
        return getCustomChronosPayloadIfNeeded()
    }

    private fun resetCustomChronos() {
        customChronos.reset()
    }

    /**
     * Returns null instead of serializing an empty payload when no custom chrono holds data.
     */
    private fun getCustomChronosPayloadIfNeeded(): String? {
        val payload = customChronos.getPayload()
        if (payload.isEmpty()) return null

        return StringUtil.toString(payload)
    }

    /**
     * Sends a `start` (or an `init` while data is missing) through [View.execute].
     * It checks if it is necessary to initialize or run a start.
     *
     * @param params Additional params to be passed to [View.execute]
     * @param ifForceInit force the init even if there are missing params
     */
    private fun asyncStart(
        params: Map<String, String> = hashMapOf(),
        ifForceInit: Boolean = false
    ) {
        // Does work only until the view is both initialized and started, and never while
        // destroying or after destroy.
        if ((flagsState.isInitialized.not() || flagsState.isStarted.not()) && destroying.get().not() && destroyed.get().not()) {

            // The CDN parse starts here unless delayed parsing is on; in that case asyncJoin
            // starts it.
            if (combinedOptions.getParseCdnNodeRequestDelayed() != true && cdnParseService.isEnabled) {
                cdnParseService.execute()
            }

            // Only the call that flips isInitialized creates the view, starts pings and starts the
            // init chrono. In non-legacy mode, the init start also becomes the ad-connected time,
            // so a pre-roll join is measured from init.
            val isInitialized = flags.isInitialized.getAndSet(true)
            if (!isInitialized) {
                newView()
                view?.startPings()
                chronos.init.reset()
                chronos.init.start()
                if (!shouldUseLegacyJoinTime()) {
                    chronos.init.startTime?.let { startTime ->
                        adConnectedTime = startTime
                        flags.isAdConnected.set(true)
                    }
                }
                synchronized(videoAdapterLifecycleListenerList) {
                    for (listener in videoAdapterLifecycleListenerList) listener.onVideoAdapterPreStarted(this)
                }
            }

            // Before the first init, or before content joins, a title is required together with
            // live or a non-zero mediaDuration, and forceInit must be off. For example a title
            // with duration 0.0 on VoD is not enough.
            val hasRequiredAttributes = if (!isInitialized || !joinedState) {
                combinedOptions.isForceInit().not()
                    && getParam("title") != null
                    && (isLive() || getParam("mediaDuration").let { it != null && it != 0.0 })
            } else {
                true
            }

            // This is -1 until the player join chrono has stopped, so neither metadata timeout can
            // fire before the join.
            val elapsedTimeSinceJoin = getElapsedMillisecondsSinceJoin()
            val metadataReady = isRequiredMetadataReady(elapsedTimeSinceJoin)
                && (!combinedOptions.getWaitForMetadata() || isExtraMetadataReady(elapsedTimeSinceJoin))

            val adBreakStarted = flagsState.isAdBreakStarted
            val bypassNextStartValue = bypassNextStart.getAndSet(false)
            // A missing or non-Boolean balancer variable counts as finished.
            val decisionFinished = (coreAnalytics.getCommonVariable(
                "balancer",
                "decisionFinished"
            ) as? Boolean) ?: true
            val isCdnResourceReady = cdnParseService.isDone || !cdnParseService.isEnabled || cdnParseService.getNextResource() == null

            // Multi-listener notification of start
            val notifyStartListeners: () -> Unit = {
                synchronized(videoAdapterLifecycleListenerList) {
                    for (listener in videoAdapterLifecycleListenerList) listener.onVideoAdapterPostStarted(this)
                }
            }

            // bypassNextStart overrides every other reason to wait.
            val mustWait = !bypassNextStartValue && (ifForceInit || !hasRequiredAttributes || !metadataReady
                || adBreakStarted || !decisionFinished || !isCdnResourceReady)

            // isStarted is only set when nothing requires waiting, because of the short-circuit.
            // Trace: a first call without a title sends init and schedules retries. A later call
            // with everything ready sets isStarted and sends start without listeners, since they
            // were already notified through init.
            if (mustWait || flags.isStarted.getAndSet(true)) {
                if (!isInitialized) {
                    Log.analytics.verbose("Video asyncInit")
                    // The post-started listeners run when init succeeds and also when it fails.
                    view?.execute("init", params, notifyStartListeners, notifyStartListeners)
                    initDelayedStart()
                }
            } else {
                Log.analytics.verbose("Video asyncStart")
                if (isInitialized) {
                    view?.execute("start", params)
                } else {
                    view?.execute("start", params, notifyStartListeners, notifyStartListeners)
                }
            }
        }
    }

    /**
     * Does nothing once the scheduler has terminated. Errors such as rejection after shutdown are
     * only logged.
     */
    private fun initDelayedStart() {
        try {
            if (delayedStartScheduler.isTerminated) return

            val scheduledFuture = delayedStartScheduler.scheduleAtFixedRate(
                { processDelayedStart() },
                1,
                1,
                TimeUnit.SECONDS
            )

            cancelDelayedStart = { scheduledFuture.cancel(false) }
        } catch (t: Throwable) {
            Log.analytics.warn("Caught exception in delayedStartScheduler. $t")
        }
    }

    /**
     * Runs on the scheduler thread, not the task executor, and retries a start each second. Once
     * the view has started, or a reset cleared isInitialized, it cancels itself.
     */
    private fun processDelayedStart() {
        if (flagsState.isStarted.not() && flagsState.isInitialized) {
            val params = LinkedHashMap<String, String>()
            NPAWUtil.getTriggeredEventTrace(0)?.let { params["triggeredEvents"] = it }
            asyncStart(params, false)
        } else {
            stopDelayedStart()
        }
    }

    private fun stopDelayedStart() {
        cancelDelayedStart?.invoke()
        cancelDelayedStart = null
    }

    /**
     * The join chrono stop time is subtracted from SystemClock.elapsedRealtime. It returns -1 when
     * the join chrono never stopped.
     */
    private fun getElapsedMillisecondsSinceJoin(): Long {
        return playerAdapter.chronos.join.stopTime?.let { stopTime ->
            SystemClock.elapsedRealtime() - stopTime
        } ?: -1L
    }

    /**
     * The timeout is checked first, so after it elapses all required metadata is skipped. Until
     * "live" is known, the method keeps waiting because it decides which required set applies.
     * Each group uses all, so only the first missing key of each group is logged, and an empty
     * adapter list counts as ready.
     */
    private fun isRequiredMetadataReady(elapsedTimeSinceJoin: Long): Boolean {
        val requiredMetadataTimeout = combinedOptions.getWaitForMetadataTimeout()

        // Check if timeout has been reached for required metadata
        if (elapsedTimeSinceJoin >= requiredMetadataTimeout) {
            Log.analytics.verbose("Required metadata timeout reached, proceeding without waiting")
            return true
        }

        // Check LIVE status first - it's required for determining metadata type
        val isLiveValue = getParam("live")
        if (isLiveValue == null) {
            Log.analytics.verbose("LIVE parameter not available yet, waiting...")
            return false
        }

        // Determine required parameters based on LIVE status
        val requiredParams = if (isLiveValue == true) {
            Log.analytics.verbose("Using LIVE required metadata set: ${REQUIRED_METADATA_LIVE.contentToString()}")
            REQUIRED_METADATA_LIVE
        } else {
            Log.analytics.verbose("Using VOD required metadata set: ${REQUIRED_METADATA_VOD.contentToString()}")
            REQUIRED_METADATA_VOD
        }

        // Check core required metadata fields
        val coreMetadataReady = requiredParams.all { key ->
            val value = getParam(key)
            val isReady = value != null
            if (!isReady) {
                Log.analytics.verbose("Core metadata not ready - missing: $key")
            }
            isReady
        }

        // Check playerAdapter's required metadata (if any)
        val playerRequiredMetadata = playerAdapter.requiredMetadata
        val playerMetadataReady = if (playerRequiredMetadata.isNotEmpty()) {
            Log.analytics.verbose("Checking playerAdapter required metadata: $playerRequiredMetadata")
            playerRequiredMetadata.all { key ->
                val value = getParam(key)
                val isReady = value != null
                if (!isReady) {
                    Log.analytics.verbose("PlayerAdapter metadata not ready - missing: $key")
                }
                isReady
            }
        } else {
            true // No requirements = ready
        }

        // Check adAdapter's required metadata (if any)
        val adRequiredMetadata = adAdapter.requiredMetadata
        val adMetadataReady = if (adRequiredMetadata.isNotEmpty()) {
            Log.analytics.verbose("Checking adAdapter required metadata: $adRequiredMetadata")
            adRequiredMetadata.all { key ->
                val value = getParam(key)
                val isReady = value != null
                if (!isReady) {
                    Log.analytics.verbose("AdAdapter metadata not ready - missing: $key")
                }
                isReady
            }
        } else {
            true // No requirements = ready
        }

        val allRequiredReady = coreMetadataReady && playerMetadataReady && adMetadataReady

        if (allRequiredReady) {
            Log.analytics.verbose("All required metadata is ready")
        } else {
            Log.analytics.verbose("Required metadata not ready - core: $coreMetadataReady, player: $playerMetadataReady, ad: $adMetadataReady")
        }

        return allRequiredReady
    }

    /**
     * Example: pending [title, rendition], timeout 10000, rendition still null. At 4000 ms after
     * join it returns false; at 10000 ms it returns true.
     */
    private fun isExtraMetadataReady(elapsedTimeSinceJoin: Long): Boolean {
        if (!combinedOptions.getWaitForMetadata()) return true

        val pendingMetadata = combinedOptions.getPendingMetadata()

        if (pendingMetadata.isNullOrEmpty()) return true

        val waitForMetadataTimeout = combinedOptions.getWaitForMetadataTimeout()

        if (elapsedTimeSinceJoin >= waitForMetadataTimeout) {
            Log.analytics.verbose("Pending metadata timeout reached, proceeding without waiting")
            return true
        }

        pendingMetadata.forEach {
            if (getParam(it) == null) return false
        }
        return true
    }

    /**
     * [View.execute] a `joinTime`, starting the view first if it was only initialized.
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncJoin(params: Map<String, String> = hashMapOf()) {
        // Ignored during an ad break; the join is handled when the break ends.
        Log.analytics.verbose("Video asyncJoin")
        if (flagsState.isAdBreakStarted) return

        // If the view was only initialized, it is started now, before joinTime is sent.
        if (flagsState.isInitialized && flagsState.isStarted.not()) {
            asyncStart(HashMap<String, String>().addTriggeredEvents(params, 0), false)
        }

        if (!shouldUseLegacyJoinTime()) {
            flags.isAdConnected.set(false)
        }
        val playerJoinStartTime = playerAdapter.chronos.join.startTime
        val videoInitStartTime = chronos.init.startTime
        val initDeltaTime = chronos.init.getDeltaTime(false)
        // If the init chrono has a positive delta and started before the player join, or the
        // player join never started, then join and total are moved back to the init start. For
        // example init at 1000 and join at 1500 make the join start 1000.
        val videoInitBeforePlayerJoin = initDeltaTime > 0
            && (playerJoinStartTime == null || (videoInitStartTime != null && videoInitStartTime < playerJoinStartTime))
        when {
            videoInitBeforePlayerJoin -> {
                // Align JoinTime, Total and DeltaTime
                playerAdapter.chronos.join.startTime = chronos.init.startTime
                playerAdapter.chronos.total.startTime = chronos.init.startTime
                chronos.init.reset()
            }

            else -> {
                chronos.init.reset()
            }
        }

        view?.execute("joinTime", params)
        // Custom chronos are cleared after joinTime, so their payload is not sent again on later
        // requests.
        resetCustomChronos()

        // In delayed CDN mode, the parse runs once, after the join.
        if (combinedOptions.getParseCdnNodeRequestDelayed() == true && !cdnParseService.isDone && cdnParseService.isEnabled) {
            cdnParseService.execute()
        }
    }

    /**
     * [View.execute] a `pause`.
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncPause(params: Map<String, String> = hashMapOf()) {
        Log.analytics.verbose("Video asyncPause")
        view?.execute("pause", params)
    }

    /**
     * [View.execute] a `resume`.
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncResume(params: Map<String, String> = hashMapOf()) {
        Log.analytics.verbose("Video asyncResume")
        view?.execute("resume", params)
    }

    /**
     * [View.execute] a `bufferUnderrun`.
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncBufferEnd(params: Map<String, String> = hashMapOf()) {
        Log.analytics.verbose("Video asyncBufferEnd")
        view?.execute("bufferUnderrun", params)
    }

    /**
     * [View.execute] a `seek`.
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncSeekEnd(params: Map<String, String> = hashMapOf()) {
        Log.analytics.verbose("Video asyncSeekEnd")
        view?.execute("seek", params)
    }

    /**
     * Force an `error`, initializing the view if needed.
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncFireError(params: Map<String, String> = hashMapOf()) {
        Log.analytics.verbose("Video asyncFireError")
        forceExecute("error", params)
    }

    /**
     * Fire event to NQS
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncFireVideoEvent(params: Map<String, String> = hashMapOf()) {
        Log.analytics.verbose("Video asyncFireVideoEvent")
        view?.execute("infinity/video/event", params)
    }

    /**
     * Fire event end to NQS
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncFireVideoEventEnd(params: Map<String, String> = hashMapOf()) {
        Log.analytics.verbose("Video asyncFireVideoEventEnd")
        view?.execute("infinity/video/event/stop", params)
    }

    /**
     * Fire advanced data event to NQS
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncAdvancedDataEvent(params: Map<String, String> = hashMapOf()) {
        Log.analytics.verbose("Video asyncAdvancedDataEvent")
        view?.execute("data", params)
    }

    /**
     * [View.execute] a `stop`, destroying the view once it is sent.
     * Finally, it [reset]s the video adapter.
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncStop(params: Map<String, String> = hashMapOf()) {
        // The View is captured by the callback, so the view that receives stop is also the one
        // destroyed, even if a newer view is created meanwhile. The state moves to WILL_STOP
        // before the request and to STOPPED after success or failure. reset runs at once, without
        // waiting for the reply.
        Log.analytics.verbose("Video asyncStop")
        view?.let { view ->
            val onCallback: () -> Unit = {
                synchronized(videoAdapterLifecycleListenerList) {
                    for (listener in videoAdapterLifecycleListenerList) listener.onVideoAdapterPostStop(this)
                }
                view.destroy()
                view.updateState(SharedSession.State.STOPPED)
            }

            view.updateState(SharedSession.State.WILL_STOP)
            view.execute("stop", params, onCallback, onCallback)
        }
        reset()
    }

    /**
     * Stop the current video View. It checks if it is necessary to do it or not and it adds
     * ad and triggered param.
     *
     * @param params Additional params to be passed to [View.execute]
     * @see asyncStop
     */
    private fun stop(params: MutableMap<String, String> = hashMapOf()) {
        // While the player adapter is still started, its fireStop runs first. When it fires its
        // stop event, this method is called again through SendPlayerEventsListener.onFireStop.
        if (playerAdapter.flagsState.isStarted) {
            processPriorityParams(params)
            val playerParams = HashMap<String, String>().addTriggeredEvents(params, 0)
            playerAdapter.fireStop(playerParams)
        } else {
            taskExecutor.safeExecute {
                // Pre-stop listeners are notified only for an initialized view that is not already
                // stopping.
                if (flags.isInitialized.get() && !flags.isStopping.get()) {
                    synchronized(videoAdapterLifecycleListenerList) {
                        for (listener in videoAdapterLifecycleListenerList) listener.onVideoAdapterPreStop(this)
                    }
                }

                // getAndSet on both flags lets only one task stop a given view. The ad break stop
                // runs inline on this thread, so adBreakStop is sent before stop. delayedDestroy
                // returns early unless destroy() was called.
                if (flags.isInitialized.getAndSet(false) && !flags.isStopping.getAndSet(true)) {
                    processPriorityParams(params)
                    val adBreakExtras = HashMap<String, String>().addTriggeredEvents(params, 0)
                    fireAdBreakStop(adBreakExtras)
                    asyncStop(params)
                    flags.isStopping.set(false)
                    delayedDestroy()
                } else if (!flags.isStopping.get()) {
                    // In case if destroy started before activity was stopped
                    // and was not finished yet
                    delayedDestroy()
                }
            }
        }
    }

    /**
     * Reset the video adapter by:
     * - stopping the view pings
     * - resetting flags, chronos and ad numbers
     */
    private fun reset() {
        // Pings stop before the flags are cleared. The view itself is destroyed by the stop
        // callback, not here.
        view?.stopPings()
        flags.reset()
        chronos.reset()
        resetCustomChronos()
        playerAdapter.chronos.reset()
        adNumberInfo.reset()
        stopDelayedStart()
        playerAdapter.resetPlayhead()

        val viewCode = coreAnalytics.getCommonVariable(
            "videoAnalytics",
            "viewCode"
        )
        // The common variable is unregistered only while it still holds this view's id.
        if (viewCode == view?.viewId) {
            coreAnalytics.unregisterCommonVariable(
                "videoAnalytics",
                "viewCode"
            )
        }
    }

    /**
     * Forces an ad init through [asyncAdStart].
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncAdInit(params: Map<String, String> = hashMapOf()) {
        // With ifForceInit, asyncAdStart sends adInit on the first call for an ad and nothing on
        // later calls.
        asyncAdStart(params, true)
    }

    /**
     * Optimized asyncAdStart. It checks if it is necessary to initialize or run a start.
     * If there is no adBreakStart it fires it.
     *
     * @param params Additional params to be passed to [View.execute]
     * @param ifForceInit force the init even if there are missing params
     */
    private fun asyncAdStart(
        params: Map<String, String> = hashMapOf(),
        ifForceInit: Boolean = false
    ) {
        // Returns when the ad has both initialized and started. Otherwise it marks the ad as not
        // joined, makes sure an ad break and a manifest are fired, and inits the content view for
        // non-post ads.
        if (flagsState.isAdInitialized && flagsState.isAdStarted) return
        this.currentAdHasJoined = false
        val adParams = HashMap<String, String>().addTriggeredEvents(params, 0)

        // add adBreakStart if we don't have
        if (flagsState.isAdBreakStarted.not()) {
            adAdapter.fireAdBreakStart(adParams)
        }

        // add adManifest if this is first time or ad break
        // was just previously started
        adAdapter.fireManifest(adParams)

        if (!flagsState.isInitialized && !flagsState.isStarted && adAdapter.position != AdAdapter.AdPosition.POST) {
            // The triggered-event copy overrides entries of the same name in the caller's params.
            fireInit(params = params.toMutableMap().also { it.putAll(adParams) })
        }

        // Only the first call for each ad counts it in adNumberInfo.
        val hasStarted = flags.isAdInitialized.getAndSet(true)
        if (!hasStarted) {
            adNumberInfo.incrementAdNumber()
            adNumberInfo.incrementAdNumberInBreak()
        }

        val adTitleValue: String? = combinedOptions.getAdTitle() ?: adAdapter.title
        val adResourceValue: String? = combinedOptions.getAdResource() ?: adAdapter.resource
        // A missing duration counts as 0, which means the ad metadata is not ready yet.
        val adDurationValue: Double = adAdapter.duration ?: 0.0

        // If no metadata provided yet, wait to start!
        if (!ifForceInit
            && (adTitleValue != null && adResourceValue != null && adDurationValue > 0 || hasStarted)
            && !flags.isAdStarted.getAndSet(true)
        ) {
            Log.analytics.verbose("Video asyncAdStart")
            // Example: title "x", resource null, duration 15. The first call sends adInit. The
            // next call has hasStarted true, so it sends adStart even without a resource.
            sendAdStart(params)
        } else if (!hasStarted) {
            Log.analytics.verbose("Video asyncAdInit")
            sendAdInit(params)
        }

        // Starting the player adapter here makes sure its chronos run during the ad. In legacy
        // mode the player join is then moved back to the video init start.
        if (!playerAdapter.flagsState.isInitialized) {
            playerAdapter.fireStart(adParams)
            maybeAlignPlayerJoinToVideoInitForLegacy()
        }
    }

    private fun shouldUseLegacyJoinTime(): Boolean {
        return combinedOptions.getJoinTimeCalculationMode() == VideoOptions.JoinTimeCalculationMode.LEGACY
    }

    /**
     * Does nothing after the content has joined or before the init chrono has started. It moves
     * the player join and total start back to the init start when that is earlier or the join
     * never started.
     */
    private fun alignPlayerJoinToVideoInitIfEarlier() {
        if (joinedState) return

        val videoInitStartTime = chronos.init.startTime ?: return
        val playerJoinStartTime = playerAdapter.chronos.join.startTime

        if (playerJoinStartTime == null || videoInitStartTime < playerJoinStartTime) {
            when {
                playerJoinStartTime == null -> {
                    playerAdapter.chronos.join.startTime = videoInitStartTime
                    playerAdapter.chronos.total.startTime = videoInitStartTime
                }

                else -> {
                    playerAdapter.chronos.join.startTime = videoInitStartTime
                    playerAdapter.chronos.total.startTime = videoInitStartTime
                }
            }
        }
    }

    private fun maybeAlignPlayerJoinToVideoInitForLegacy() {
        if (!shouldUseLegacyJoinTime()) return

        alignPlayerJoinToVideoInitIfEarlier()
    }

    /**
     * Sends ad start
     */
    private fun sendAdStart(params: Map<String, String> = hashMapOf()) {
        Log.analytics.verbose("Video sendAdStart")
        view?.execute("adStart", params + adNumberInfo.getParams())
    }

    /**
     * Sends ad init
     */
    private fun sendAdInit(params: Map<String, String> = hashMapOf()) {
        Log.analytics.verbose("Video sendAdInit")
        view?.execute("adInit", params + adNumberInfo.getParams())
    }

    /**
     * Start the ad if needed and [View.execute] an `adJoin`.
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncAdJoin(params: Map<String, String> = hashMapOf()) {
        // If the ad adapter is initialized but this adapter has not sent both adInit and adStart,
        // asyncAdStart runs first.
        Log.analytics.verbose("Video asyncAdJoin")
        // if we don't have adInit, fire one
        if (adAdapter.flagsState.isInitialized && (!flagsState.isAdInitialized || !flagsState.isAdStarted)) {
            asyncAdStart(params, false)
        }

        val adJoinStartTime = adAdapter.chronos.join.startTime
        val videoInitStartTime = chronos.init.startTime

        when {
            // isAdConnected is consumed here, so the ad-connected time applies to one ad join
            // only. Example: an adStop at 5000 and the next ad join start at 5200 give a join
            // measured from 5000.
            !shouldUseLegacyJoinTime() && flags.isAdConnected.getAndSet(false) -> {
                adAdapter.chronos.join.startTime = adConnectedTime
                adAdapter.chronos.total.startTime = adConnectedTime
            }

            !shouldUseLegacyJoinTime() && chronos.init.startTime != null
                && (adJoinStartTime == null || (videoInitStartTime != null && videoInitStartTime < adJoinStartTime))
            -> {
                // Align JoinTime, Total and DeltaTime
                adAdapter.chronos.join.startTime = chronos.init.startTime
                adAdapter.chronos.total.startTime = chronos.init.startTime
                chronos.init.reset()
            }
        }

        // The viewability and view-duration chronos start at the ad join, not at adStart.
        adAdapter.adChronos.adViewability.start()
        adAdapter.adChronos.adViewDuration.start()

        this.currentAdHasJoined = true
        view?.execute("adJoin", params + adNumberInfo.getParams())
    }

    /**
     * [View.execute] an `adPause`.
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncAdPause(params: Map<String, String> = hashMapOf()) {
        // Ad pause, resume, buffer, click and quartile are dropped unless an ad is initialized.
        if (flagsState.isAdInitialized.not()) return

        Log.analytics.verbose("Video asyncAdPause")
        view?.execute("adPause", params + adNumberInfo.getParams())
    }

    /**
     * [View.execute] an `adResume`.
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncAdResume(params: Map<String, String> = hashMapOf()) {
        if (flagsState.isAdInitialized.not()) return

        Log.analytics.verbose("Video asyncAdResume")
        view?.execute("adResume", params + adNumberInfo.getParamsWithLastPosition())
    }

    /**
     * [View.execute] an `adBufferUnderrun`.
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncAdBufferEnd(params: Map<String, String> = hashMapOf()) {
        if (flagsState.isAdInitialized.not()) return

        Log.analytics.verbose("Video asyncAdBufferEnd")
        view?.execute("adBufferUnderrun", params + adNumberInfo.getParamsWithLastPosition())
    }

    /**
     * Stop an ad View.
     * It checks if it is necessary to do it and it sends the `adStop`.
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncAdStop(params: Map<String, String> = hashMapOf()) {
        // getAndSet makes sure adStop is sent at most once per ad.
        Log.analytics.verbose("AdAdapterEventListener asyncAdStop isAdInitialized:${flagsState.isAdInitialized}")
        if (flags.isAdInitialized.getAndSet(false)) {
            Log.analytics.verbose("Video asyncAdStop")

            // The adTotalDuration param takes precedence over the chrono's delta.
            val adDuration = params["adTotalDuration"]?.toLongOrNull()
                ?: adAdapter.chronos.total.getDeltaTime() // ONLY when adTotalDuration not available

            // If there is an ad playing and no join, we apply ad duration to join time.
            if (!joinedState && flagsState.isAdBreakStarted) {
                // Legacy mode moves the player join start forward by the ad duration, capped at
                // now. Example: join at 1000, ad 15000, now 20000 give 16000. A negative duration
                // leaves it unchanged.
                if (shouldUseLegacyJoinTime()) {
                    val joinChrono = playerAdapter.chronos.join
                    val playerJoinStart = joinChrono.startTime

                    when {
                        playerJoinStart == null -> {
                            joinChrono.startTime = Chrono.now
                        }

                        adDuration >= 0 -> {
                            joinChrono.startTime = minOf(
                                playerJoinStart + adDuration,
                                Chrono.now
                            )
                        }
                    }
                } else {
                    if (!combinedOptions.getAdConnectedRequiresAdJoin() || currentAdHasJoined) {
                        val now = Chrono.now
                        playerAdapter.chronos.join.startTime = now
                        playerAdapter.chronos.total.startTime = now
                    }
                }
            }

            // The next ad's join, or the content join, is then measured from this adStop.
            if (!shouldUseLegacyJoinTime() && (!combinedOptions.getAdConnectedRequiresAdJoin() || currentAdHasJoined)) {
                flags.isAdConnected.set(true)
                adConnectedTime = Chrono.now
            }

            view?.execute("adStop", params + adNumberInfo.getParamsWithLastPosition())

            // We are done with ads
            flags.isAdStarted.set(false)
            currentAdHasJoined = false
        }
    }

    /**
     * [View.execute] an `adClick`.
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncAdClick(params: Map<String, String> = hashMapOf()) {
        if (flagsState.isAdInitialized.not()) return

        Log.analytics.verbose("Video asyncAdClick")
        view?.execute("adClick", params + adNumberInfo.getParamsWithLastPosition())
    }

    /**
     * [View.execute] an `adError`.
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncAdError(params: Map<String, String> = hashMapOf()) {
        // Counters are advanced only when the error comes before the ad adapter initialized or
        // started. A break is counted when none is open. adError is sent whatever the flags are.
        Log.analytics.verbose("Video asyncAdError")
        if (!adAdapter.flagsState.isInitialized && !adAdapter.flagsState.isStarted) {
            adNumberInfo.incrementAdNumber()
            adNumberInfo.incrementAdNumberInBreak()
        }

        if (!flagsState.isAdBreakStarted) {
            adNumberInfo.incrementBreakNumber()
        }

        view?.execute("adError", params + adNumberInfo.getParams())
    }

    /**
     * [View.execute] an `adManifest` once per view.
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncAdManifest(params: Map<String, String> = hashMapOf()) {
        // Sent at most once per view, and only after the view has initialized or started.
        Log.analytics.verbose("Video asyncAdManifest")
        if (flagsState.isAdManifestSent) return

        if (!flagsState.isInitialized && !flagsState.isStarted) return

        flags.isAdManifestSent.set(true)

        view?.execute("adManifest", params)
    }

    /**
     * On the video adapter task executor, resumes the paused video if no ad break was started yet
     * and then runs [asyncAdBreakStart].
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun fireAdBreakStart(params: MutableMap<String, String> = hashMapOf()) {
        // Queued so the break start is ordered with other adapter tasks. The content is resumed
        // only before the first trigger of a break. getAndSet tells asyncAdBreakStart whether this
        // is a repeat trigger.
        val adBreakParams = HashMap<String, String>().addTriggeredEvents(params, 0)
        taskExecutor.safeExecute {
            if (!flags.isAdBreakStarted.get()) {
                if (playerAdapter.flagsState.isPaused) {
                    playerAdapter.fireResume(adBreakParams)
                }
            }
            asyncAdBreakStart(params, flags.isAdBreakStarted.getAndSet(true))
        }
    }

    /**
     * If the ad break start has not been triggered it sends seekEnd, bufferEnd and pause
     * and increments the break number.
     * Finally, it sends the `adBreakStart`, or delays it when the ad adapter asks for it.
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncAdBreakStart(
        params: MutableMap<String, String>,
        breakAlreadyTriggered: Boolean
    ) {
        // On the first trigger it inits the view and closes any pending seek or buffer. It then
        // pauses the content, counts the break and records position and timemark. The request is
        // sent at once, or stored when the ad adapter asks for a delay.
        val shouldDelayAdBreakStart = adAdapter.adFlagsState.shouldDelayAdBreakStart
        val pos = adAdapter.position
        if (!breakAlreadyTriggered) {
            fireInit(params)
            val adParams = HashMap<String, String>().addTriggeredEvents(params, 0)
            playerAdapter.fireSeekEnd(adParams)
            playerAdapter.fireBufferEnd(adParams)
            playerAdapter.firePause(adParams)

            adNumberInfo.incrementBreakNumber()
            val breakNumber = adNumberInfo.getParams()["breakNumber"]
            breakNumber?.let { params["breakNumber"] = breakNumber }

            // Non-legacy mode with an already joined content view measures the first ad join from
            // the break start.
            if (!shouldUseLegacyJoinTime() && combinedOptions.getAdJoinFromAdBreakStart() && playerAdapter.flagsState.isJoined) {
                adConnectedTime = Chrono.now
                flags.isAdConnected.set(true)
            }

            val timemark = System.currentTimeMillis().toString()
            params["position"] = getAdPosition()
            params["timemark"] = timemark
            this.delayedAdBreakStartParams = null
        }

        if (!shouldDelayAdBreakStart && !breakAlreadyTriggered)
            view?.execute("adBreakStart", params)
        else if (shouldDelayAdBreakStart && !breakAlreadyTriggered)
            this.delayedAdBreakStartParams = params.toMutableMap()

        // A stored start is sent once the position is known or on a repeat trigger. UNKNOWN is
        // sent as "mid" here, unlike in getAdPosition.
        if (shouldDelayAdBreakStart) {
            val adPositionValid = pos != AdAdapter.AdPosition.UNKNOWN
            val hasDelayedAdBreakStartParams = delayedAdBreakStartParams != null
            val ad = adAdapter
            val position: String = when (ad.position) {
                AdAdapter.AdPosition.PRE -> "pre"
                AdAdapter.AdPosition.MID -> "mid"
                AdAdapter.AdPosition.POST -> "post"
                AdAdapter.AdPosition.UNKNOWN -> "mid"
            }
            if (hasDelayedAdBreakStartParams && (adPositionValid || breakAlreadyTriggered)) {
                this.delayedAdBreakStartParams?.put("position", position)
                view?.execute("adBreakStart", this.delayedAdBreakStartParams ?: params)
                this.delayedAdBreakStartParams = null
            }
        }

        // Eliminate pause time from time spent in pause, if was paused already
        // to avoid counting it towards pauseDuration.
        // We don't need to resume because adBreakStart and init are sent
        if (!breakAlreadyTriggered && playerAdapter.flagsState.isPaused) {
            playerAdapter.chronos.pause.reset()
        }
    }

    /**
     * @param params Additional params to be passed to [View.execute]
     */
    private fun fireAdBreakStop(params: MutableMap<String, String> = hashMapOf()) {
        // The position param is always set, but the stop is only queued if a break was open.
        params["position"] = adNumberInfo.lastAdPosition
        if (flags.isAdBreakStarted.getAndSet(false)) {
            adBreakStopJoinedState = playerAdapter.flagsState.isJoined
            taskExecutor.safeExecute {
                asyncAdBreakStop(params)
                // A player stop deferred until the break ends is fired here, unless an ad is still
                // playing.
                if (playerAdapter.sendStopAfterAdBreakStop && playerAdapter.isPlayingAd().not()) {
                    playerAdapter.fireStop()
                    playerAdapter.sendStopAfterAdBreakStop = false
                }
                adBreakStopJoinedState = null
            }
        }
    }

    /**
     * Sends the adBreakStop.
     * It also sends the delayed adBreakStart and the ad stop if they have not been sent already.
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncAdBreakStop(params: MutableMap<String, String> = hashMapOf()) {
        // A delayed adBreakStart is flushed first, so adBreakStop never goes out without its
        // start.
        Log.analytics.verbose("Video asyncAdBreakStop")
        val adBreakParams = HashMap<String, String>().addTriggeredEvents(params, 0)

        if (delayedAdBreakStartParams != null) {
            val ad = adAdapter
            val position: String = when (ad.position) {
                AdAdapter.AdPosition.PRE -> "pre"
                AdAdapter.AdPosition.MID -> "mid"
                AdAdapter.AdPosition.POST -> "post"
                AdAdapter.AdPosition.UNKNOWN -> "mid"
            }
            delayedAdBreakStartParams?.put("position", position)
            view?.execute("adBreakStart", delayedAdBreakStartParams ?: params)
            delayedAdBreakStartParams = null
        }

        // The ad paused state and duration are read before the ad adapter's fireStop runs.
        val wasPaused = adAdapter.flagsState.isPaused

        val adWasStarted = adAdapter.flagsState.isInitialized || adAdapter.flagsState.isStarted
        val adDuration = if (adWasStarted) adAdapter.chronos.total.getDeltaTime() else 0L
        adAdapter.fireStop(adBreakParams)

        // When an ad ran before the content joined, the content join is adjusted as in
        // asyncAdStop.
        if (!joinedState && adWasStarted) {
            if (shouldUseLegacyJoinTime()) {
                val joinChrono = playerAdapter.chronos.join
                val playerJoinStart = joinChrono.startTime

                when {
                    playerJoinStart == null -> {
                        joinChrono.startTime = Chrono.now
                    }

                    adDuration >= 0 -> {
                        joinChrono.startTime = minOf(
                            playerJoinStart + adDuration,
                            Chrono.now
                        )
                    }
                }
            } else {
                if (!combinedOptions.getAdConnectedRequiresAdJoin() || currentAdHasJoined) {
                    val now = Chrono.now
                    playerAdapter.chronos.join.startTime = now
                    playerAdapter.chronos.total.startTime = now
                }
            }
        }

        // fire adBreakStop
        val breakNumber = adNumberInfo.getParams()["breakNumber"]
        breakNumber?.let { params["breakNumber"] = breakNumber }
        params["position"] = adNumberInfo.lastAdPosition
        view?.execute("adBreakStop", params)
        // The ad-connected mark is cleared only if content already joined. Before the join it
        // stays set, so the content's join can be measured from it.
        if (playerAdapter.flagsState.isJoined) {
            flags.isAdConnected.set(false)
        }
        flags.apply {
            isAdInitialized.set(false)
            isAdStarted.set(false)
        }
        currentAdHasJoined = false

        // Reset init time if it happened during ad break so join time is not measured from start
        if (playerAdapter.flagsState.isStarted && chronos.init.getDeltaTime(false) > 0) {
            chronos.init.reset()
        }

        val adPosition = adNumberInfo.lastAdPosition
        // A post-roll end with sendStopOnPostRoll set stops the player and resets the break
        // counter.
        if (adPosition == "post" && sendStopOnPostRoll.getAndSet(false)) {
            adNumberInfo.resetBreakNumber()
            val stopParams = LinkedHashMap<String, String>()
            NPAWUtil.getTriggeredEventTrace(0)?.let { stopParams["triggeredEvents"] = it }
            playerAdapter.fireStop(stopParams)
        }

        // Resume content playback unless the ad was left paused
        if (!wasPaused) {
            playerAdapter.fireResume(adBreakParams)
        }
    }

    /**
     * [View.execute] an `adQuartile`.
     *
     * @param params Additional params to be passed to [View.execute]
     */
    private fun asyncAdQuartile(params: Map<String, String> = hashMapOf()) {
        if (flagsState.isAdInitialized.not()) return

        Log.analytics.verbose("Video asyncAdQuartile")
        view?.execute("adQuartile", params + adNumberInfo.getParamsWithLastPosition())
    }

    /**
     * Adds the priority params and the triggered events param to the given params
     * where their values differ.
     *
     * @param params The parameters to be processed
     * @param priorityParams list of priority params to be kept
     */
    private fun processPriorityParams(
        params: MutableMap<String, String>,
        priorityParams: List<String> = listOf()
    ) {
        // Asks the getters mixin for the given keys plus triggeredEvents and overwrites only the
        // entries whose values differ.
        val priorityValues = videoGettersMixin.getParams(priorityParams + listOf("triggeredEvents"), params)
        for (entry in priorityValues) {
            if (priorityValues[entry.key] != params[entry.key]) params[entry.key] = entry.value
        }
    }

    /**
     * Fire an event to NQS
     *
     * @param eventName name of the event
     * @param dimensions map of custom dimensions
     * @param values map of custom values
     * @param topLevelDimensions map of top level dimensions to be merged with created event params
     */
    @JvmOverloads
    fun fireEvent(
        eventName: String? = "",
        dimensions: MutableMap<String, String>? = hashMapOf(),
        values: MutableMap<String, Double>? = hashMapOf(),
        topLevelDimensions: MutableMap<String, String>? = hashMapOf(),
        hasEndDatetime: Boolean = false
    ) {
        // A non-null map passed by the caller is used as it is, so the caller's topLevelDimensions
        // receives the added entries.
        val dimensions = dimensions ?: hashMapOf()
        val values = values ?: hashMapOf()
        val topLevelDimensions = topLevelDimensions ?: hashMapOf()

        processPriorityParams(topLevelDimensions)

        // A data event needs a non-blank streamKey. Any event is dropped if the view is not
        // initialized when the queued task runs.
        if (eventName == "data") {
            if (topLevelDimensions["streamKey"].isNullOrBlank()) {
                Log.analytics.error("Failed to send data: Invalid stream key")
                return
            }
            taskExecutor.safeExecute {
                if (!flagsState.isInitialized) return@safeExecute
                if (hasEndDatetime) {
                    topLevelDimensions["hasEndDatetime"] = "true"
                }
                asyncAdvancedDataEvent(topLevelDimensions)
            }
        } else {
            eventName?.let { topLevelDimensions["name"] = it }
            if (hasEndDatetime) {
                topLevelDimensions["hasEndDatetime"] = "true"
            }
            // These entries overwrite any "name", "values" or "dimensions" keys the caller
            // supplied.
            topLevelDimensions["values"] = StringUtil.toString(values)
            topLevelDimensions["dimensions"] = StringUtil.toString(dimensions)
            taskExecutor.safeExecute {
                if (!flagsState.isInitialized) return@safeExecute
                asyncFireVideoEvent(topLevelDimensions)
            }
        }
    }

    /**
     * Fire end of event to NQS
     *
     * @param eventName name of the event
     * @param dimensions map of custom dimensions
     * @param values map of custom values
     * @param topLevelDimensions map of top level dimensions to be merged with created event params
     */
    @JvmOverloads
    fun fireEventEnd(
        eventName: String? = "",
        dimensions: MutableMap<String, String>? = hashMapOf(),
        values: MutableMap<String, Double>? = hashMapOf(),
        topLevelDimensions: MutableMap<String, String>? = hashMapOf()
    ) {
        // Works like fireEvent, except that no hasEndDatetime flag is added, even for data events.
        val dimensions = dimensions ?: hashMapOf()
        val values = values ?: hashMapOf()
        val topLevelDimensions = topLevelDimensions ?: hashMapOf()

        processPriorityParams(topLevelDimensions)

        if (eventName == "data") {
            if (topLevelDimensions["streamKey"].isNullOrBlank()) {
                Log.analytics.error("Failed to send data: Invalid stream key")
                return
            }
            taskExecutor.safeExecute {
                if (!flagsState.isInitialized) return@safeExecute
                asyncAdvancedDataEvent(topLevelDimensions)
            }
        } else {
            eventName?.let { topLevelDimensions["name"] = it }
            topLevelDimensions["values"] = StringUtil.toString(values)
            topLevelDimensions["dimensions"] = StringUtil.toString(dimensions)
            taskExecutor.safeExecute {
                if (!flagsState.isInitialized) return@safeExecute
                asyncFireVideoEventEnd(topLevelDimensions)
            }
        }
    }

    fun startChrono(name: String) {
        customChronos.start(name)
    }

    fun stopChrono(name: String) {
        customChronos.stop(name)
    }

    fun setChronoDuration(name: String, durationMs: Int) {
        customChronos.setDuration(name, durationMs)
    }

    fun removeChrono(name: String) {
        customChronos.remove(name)
    }

    fun destroy() {
        // Runs only once. Later calls, or calls after destroy has finished, return at once.
        if (destroyed.get() || destroying.getAndSet(true)) return
        synchronized(videoAdapterLifecycleListenerList) {
            for (listener in videoAdapterLifecycleListenerList) listener.onVideoAdapterPreDestroyed(this)
        }

        Log.analytics.warn("Video Adapter($identifier) instance destroyed through destroy()")

        view?.stopPings()
        // stop leads to delayedDestroy on the task thread, now that destroying is set. Shutting
        // down the scheduler stops the periodic delayed-start task.
        stop()
        stopDelayedStart()

        playerAdapter.unregisterListeners()
        adAdapter.unregisterListeners()

        session.removeOnSessionRestartedListener(sessionRestartedListener)

        delayedStartScheduler.shutdown()
    }

    @Suppress("TooGenericExceptionCaught")
    private fun delayedDestroy() {
        // Proceeds only after destroy() was called, while no stop is in progress, and only once.
        if (!isDestroying() || flags.isStopping.get() || isDelayedDestroyRunning.getAndSet(true)) return

        currentActivityRef = null
        coreAnalytics.removeBackgroundDetectionListener(backgroundDetectionListener)

        val onDestroy: (cause: Throwable?) -> Unit = {
            try {
                destroyScope.cancel("VideoAdapter($identifier) instance destroyed through destroy()")
            } catch (ignored: Exception) {}

            synchronized(videoAdapterLifecycleListenerList) {
                for (listener in videoAdapterLifecycleListenerList) listener.onVideoAdapterPostDestroyed(this)
            }
        }

        destroyScope.launch {
            try {
                withTimeout(1000) {
                    // Wait for the current view's request handler to be destroyed
                    while (view?.isDestroyed == false) {
                        yield()
                    }
                }
            } catch (e: TimeoutCancellationException) {
                Log.analytics.error("Timeout while waiting for VideoPlayerNqsRequestHandler to be destroyed. Destroyed VideoAdapter only.")
            }

            synchronized(stillAliveViews) {
                stillAliveViews.forEach {
                    it.destroy()
                }
                stillAliveViews.clear()
            }

            // Once destroyed is set, safeExecute drops new tasks before the executor shuts down.
            destroyed.set(true)
            try {
                taskExecutor.shutdown()
            } catch (ignored: Exception) {}
            cleanDestroyedVideo()
        }.invokeOnCompletion(onDestroy)
    }

    /**
     * Fire manually an init.
     */
    @JvmOverloads
    fun fireInit(params: MutableMap<String, String>? = HashMap()) {
        // Priority params are resolved on the caller's thread. The forced start sends init only if
        // the view is not yet initialized; otherwise it sends nothing, unless bypassNextStart
        // forces a start.
        val params = params ?: HashMap()
        processPriorityParams(params)
        taskExecutor.safeExecute {
            asyncStart(
                params = params,
                ifForceInit = true
            )
        }
    }
}

/** Whether the handler is destroyed, as [VideoPlayerNqsRequestHandler.isDestroyed] tells. */
private val VideoPlayerNqsRequestHandler.isDestroyed get() = isDestroyed()
