/*
 * Collects video and ad analytics events into requests and delivers them through CoreAnalytics,
 * with a background coroutine taking requests one at a time from a deque. execute() turns an event
 * name into getter names via PARAMS_MAP and resolves them through VideoGettersMixin. It trims
 * metrics and entities to values that changed since the last send, lets each
 * WillSendRequestListener edit the map, then adds mandatory params and a timemark before
 * enqueueing. Pings take a separate path: a Timer calls onTimerEvent, which builds ping params the
 * same way and hands them straight to CoreAnalytics. Both paths share the lastEntities and
 * lastMetrics snapshots, each guarded by its own lock, and destroy() enqueues a sentinel request
 * and waits up to a second for in-flight sends.
 */
package com.npaw.analytics.video

import android.os.SystemClock
import com.npaw.analytics.utils.Log.analytics
import com.npaw.analytics.video.params.VideoGettersMixin
import com.npaw.core.CoreAnalytics
import com.npaw.core.sessions.VideoSession
import com.npaw.core.util.StringUtil
import com.npaw.core.util.Timer
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.core.sessions.Session
import com.npaw.shared.extensions.Log
import java.util.LinkedList
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

/**
 * Acts as the Timer listener for pings. Every queued request and every ping is sent with the same
 * session, whose config also supplies the ping interval.
 */
internal class VideoPlayerNqsRequestHandler(
    private val eventConsumer: EventConsumer,
    private val method: HttpMethod,
    private val coreAnalytics: CoreAnalytics,
    private val videoAdapter: VideoAdapter,
    private val videoGettersMixin: VideoGettersMixin,
    private val arrayWillSendListeners: List<WillSendRequestListener>,
    private val session: VideoSession,
) : Timer.TimerEventListener {

    companion object {

        /**
         * Resolved last, both for queued events and for pings. The map built earlier, after
         * listeners have edited it, is passed to getParams as extraParams.
         */
        private val MANDATORY_PARAMS =
            listOf(
                "code",
                "pluginVersion",
            )

        /**
         * Getter names for init, start and error: content, device, user and custom parameter
         * values.
         */
        private val START_PARAMS =
            listOf(
                "adsExpected",
                "anonymousUser",
                "appName",
                "appReleaseVersion",
                "audioCodec",
                "cdn",
                "chronos",
                "profile",
                "bucket",
                "channel",
                "codecProfile",
                "codecSettings",
                "connectionType",
                "containerFormat",
                "contentId",
                "contentLanguage",
                "contentType",
                "cost",
                "contractedResolution",
                "deviceInfo",
                "deviceUUID",
                "dimensions",
                "drm",
                "metrics",
                "email",
                "experiments",
                "genre",
                "gracenoteID",
                "householdId",
                "imdbID",
                "ip",
                "isp",
                "live",
                "libVersion",
                "segmentDuration",
                "mediaDuration",
                "resource",
                "mediaResource",
                "navContext",
                "nodeHost",
                "nodeType",
                "nodeTypeString",
                "linkedViewId",
                "obfuscateIp",
                "package",
                "param1",
                "param2",
                "param3",
                "param4",
                "param5",
                "param6",
                "param7",
                "param8",
                "param9",
                "param10",
                "param11",
                "param12",
                "param13",
                "param14",
                "param15",
                "param16",
                "param17",
                "param18",
                "param19",
                "param20",
                "parsedResource",
                "playbackType",
                "player",
                "playerVersion",
                "playhead",
                "pluginInfo",
                "preloadDuration",
                "price",
                "program",
                "properties",
                "referer",
                "rendition",
                "saga",
                "season",
                "smartswitchConfigCode",
                "smartswitchContractCode",
                "smartswitchGroupCode",
                "streamingProtocol",
                "privacyProtocol",
                "subtitles",
                "title",
                "titleEpisode",
                "transactionCode",
                "transportFormat",
                "tvshow",
                "username",
                "profileId",
                "userType",
                "videoCodec",
                "adsBlocked",
                "edid",
                "cdnBalancerResponseUUID",
                "triggeredEvents",
            )

        /**
         * Shared by adStart and adInit, and extended for adError in PARAMS_MAP.
         */
        private val AD_START_PARAMS =
            listOf(
                "adAdapterVersion",
                "adCampaign",
                "adCreativeId",
                "adDuration",
                "adPlayerVersion",
                "position",
                "adProperties",
                "adProvider",
                "adResource",
                "adTitle",
                "audio",
                "extraparam1",
                "extraparam2",
                "extraparam3",
                "extraparam4",
                "extraparam5",
                "extraparam6",
                "extraparam7",
                "extraparam8",
                "extraparam9",
                "extraparam10",
                "fullscreen",
                "playhead",
                "player",
                "skippable",
                "adInsertionType",
                "adsBlocked",
                "triggeredEvents",
            )

        /**
         * Maps an event or service name to the getter names that execute() resolves. An event
         * missing from this map gets no names of its own and is sent with only its extraParams,
         * the mandatory params and a timemark. executePings copies the ping entry and extends it
         * on each tick.
         */
        val PARAMS_MAP: Map<String, List<String>> =
            hashMapOf(
                "init" to START_PARAMS,
                "start" to START_PARAMS,
                "error" to START_PARAMS,
                "joinTime" to listOf("joinDuration", "playhead", "triggeredEvents"),
                "pause" to listOf("playhead", "triggeredEvents"),
                "resume" to listOf("pauseDuration", "playhead", "triggeredEvents"),
                "seek" to listOf("playhead", "seekDuration", "triggeredEvents"),
                "bufferUnderrun" to listOf("bufferDuration", "playhead", "triggeredEvents"),
                "infinity/video/event" to listOf("bitrate", "playhead"),
                "stop" to
                    listOf(
                        "pauseDuration",
                        "playhead",
                        "bitrate",
                        "totalBytes",
                        "metrics",
                        "cdnDownloadedTraffic",
                        "p2pDownloadedTraffic",
                        "uploadTraffic",
                        "triggeredEvents",
                        "profile",
                        "bucket",
                    ),
                "ping" to
                    listOf(
                        "droppedFrames",
                        "latency",
                        "metrics",
                        "packetLoss",
                        "packetSent",
                        "playrate",
                        "totalBytes",
                        "cdnDownloadedTraffic",
                        "p2pDownloadedTraffic",
                        "uploadTraffic",
                        "segmentDuration",
                        "pingTime",
                    ),
                "adStart" to AD_START_PARAMS,
                "adInit" to AD_START_PARAMS,
                "adError" to (AD_START_PARAMS + listOf("adTotalDuration", "adPlayhead", "player")),
                "adJoin" to listOf("adJoinDuration", "adPlayhead", "position", "playhead", "triggeredEvents"),
                "adPause" to listOf("adPlayhead", "position", "playhead", "triggeredEvents"),
                "adResume" to listOf("adPlayhead", "adPauseDuration", "playhead", "triggeredEvents"),
                "adBufferUnderrun" to
                    listOf(
                        "adBufferDuration",
                        "adPlayhead",
                        "position",
                        "playhead",
                        "triggeredEvents",
                    ),
                "adStop" to
                    listOf(
                        "adPlayhead",
                        "position",
                        "adTotalDuration",
                        "playhead",
                        "adViewability",
                        "adViewedDuration",
                        "triggeredEvents",
                    ),
                "adClick" to listOf("adPlayhead", "position", "adUrl", "playhead", "triggeredEvents"),
                "adManifest" to listOf("breaksTime", "expectedBreaks", "expectedPattern", "givenBreaks", "triggeredEvents"),
                "adBreakStart" to listOf("position", "expectedAds", "givenAds", "adInsertionType", "triggeredEvents"),
                "adBreakStop" to listOf("expectedAds", "givenAds", "triggeredEvents"),
                "adQuartile" to listOf("position", "adViewability", "adViewedDuration", "triggeredEvents"),
            )

        /**
         * Names whose values getEntities compares against the previous snapshot. The player
         * adapter's adapterEntities are put over them afterwards, so an adapter value wins for the
         * same key.
         */
        private val pingEntities =
            listOf(
                "pluginInfo",
                "audioCodec",
                "cdn",
                "connectionType",
                "contentLanguage",
                "contentId",
                "nodeHost",
                "param1",
                "param2",
                "param3",
                "param4",
                "param5",
                "param6",
                "param7",
                "param8",
                "param9",
                "param10",
                "param11",
                "param12",
                "param13",
                "param14",
                "param15",
                "param16",
                "param17",
                "param18",
                "param19",
                "param20",
                "playrate",
                "program",
                "rendition",
                "season",
                "subtitles",
                "title",
                "titleEpisode",
            )
    }

    /**
     * Ping timer. startPings replaces it, and stopPings destroys it but leaves the reference set.
     */
    var timer: Timer? = null

    private val entitiesLock = Any()

    /**
     * Created on first access. Reads and writes hold entitiesLock, and JVM monitors are reentrant,
     * so the getter can be used inside blocks that already hold that lock.
     */
    @Volatile
    private var _lastEntities: MutableMap<String, String>? = null
    private val lastEntities: MutableMap<String, String>
        get() =
            synchronized(entitiesLock) {
                _lastEntities ?: mutableMapOf<String, String>().also {
                    _lastEntities = it
                }
            }

    private val metricsLock = Any()

    /**
     * Numeric metric values from the last processed metrics payload, keyed by metric name.
     * processMetricsParams compares against them so that only changed values are sent.
     */
    @Volatile
    private var _lastMetrics: MutableMap<String, Any>? = null
    private val lastMetrics: MutableMap<String, Any>
        get() =
            synchronized(metricsLock) {
                _lastMetrics ?: mutableMapOf<String, Any>().also {
                    _lastMetrics = it
                }
            }
    /**
     * execute() accepts a request while size <= this limit, so up to 26 requests can sit in the
     * deque. Pings never pass through it.
     */
    private val REQUEST_QUEUE_LIMIT = 25

    @Volatile
    private var _requestQueue: LinkedBlockingDeque<VideoAnalyticsRequest>? = null
    /**
     * Created lazily under this instance's monitor. execute() synchronizes on the deque object
     * itself, so its size check and put happen together with respect to other execute() calls.
     */
    private val requestQueue: LinkedBlockingDeque<VideoAnalyticsRequest>
        get() =
            synchronized(this) {
                _requestQueue ?: LinkedBlockingDeque<VideoAnalyticsRequest>().also {
                    _requestQueue = it
                }
            }
    /**
     * Sentinel put by destroy() to wake the blocking take() in the loop. executeRequest handles it
     * itself and never sends it.
     */
    private val DESTROY_SERVICE_REQUEST =
        VideoAnalyticsRequest(
            service = "DESTROY_SERVICE",
            params = HashMap(),
            videoSession = session,
        )
    private val coroutineScope =
        run {
            val exceptionHandler =
                CoroutineExceptionHandler { _, exception ->
                    Log.analytics.error("${exception.message} from VideoPlayerNqsRequestHandler.coroutineScope")
                }
            CoroutineScope(Dispatchers.IO + exceptionHandler)
        }
    /**
     * A separate scope for destroy()'s wait is needed because coroutineScope is already cancelled
     * by then. A job launched in a cancelled scope starts out cancelled and would not run the
     * wait. Exceptions are only logged.
     */
    private val destroyScope =
        run {
            val exceptionHandler =
                CoroutineExceptionHandler { _, exception ->
                    Log.analytics.error("${exception.message} from VideoPlayerNqsRequestHandler.destroyScope")
                }
            CoroutineScope(Dispatchers.IO + exceptionHandler)
        }
    /**
     * destroyed becomes true when the request loop completes or when destroy()'s wait ends.
     * destroying is set once by destroy() and blocks new execute, startPings and ping work.
     */
    private val destroyed = AtomicBoolean(false)
    private val destroying = AtomicBoolean(false)
    /**
     * Counts pushData calls whose success or fail callback has not yet run.
     */
    private val requestInProgress = AtomicInteger(0)
    /**
     * Launched during construction, so every field the loop reads is declared above it. The
     * condition keeps looping after cancellation while requests remain, letting a backlog drain.
     * take() blocks on an empty deque, which is why destroy() enqueues the sentinel.
     */
    private val requestJob: DisposableHandle =
        coroutineScope.launch {
            while (isActive || requestQueue.size > 0) {
                executeRequest()
            }
        }.invokeOnCompletion {
            destroyed.set(true)
        }

    /**
     * Checked at send time rather than at enqueue time: while CoreAnalytics is disabled, requests
     * already queued also go to BLACK_HOLE.
     */
    private fun getCurrentEventConsumer() =
        if (coreAnalytics.isEnabled) {
            eventConsumer
        } else {
            EventConsumer.BLACK_HOLE
        }

    /**
     * Replaces params["metrics"] with only the metrics whose numeric value changed since the
     * previous call, or removes the key. Example: the snapshot is {a:1, b:2} and the payload gives
     * a=1, b=3, c=4. The metrics sent are b=3 and c=4, and the snapshot becomes {a:1, b:3, c:4}.
     */
    private fun processMetricsParams(params: MutableMap<String, String>) {
        params["metrics"]?.let { metrics ->
            val newMetrics = mutableMapOf<String, Any>()
            try {
                val metricsObject = JSONObject(metrics)
                for (key in metricsObject.keys()) {
                    // Only entries that are objects with a numeric "value" are kept; all others
                    // are skipped.
                    val metricObject = metricsObject.optJSONObject(key) ?: continue
                    val value = metricObject.opt("value")
                    if (value is Number) {
                        newMetrics[key] = value
                    }
                }
            } catch (_: Exception) {
                // An unparseable payload is dropped from the request and the snapshot is left
                // unchanged.
                params.remove("metrics")
                return@let
            }
            val nonRepeatingMetrics = mutableMapOf<String, Any>()
            synchronized(metricsLock) {
                for ((key, value) in newMetrics) {
                    lastMetrics[key]?.let { lastValue ->
                        if (lastValue != value) {
                            nonRepeatingMetrics[key] = value
                        }
                    } ?: nonRepeatingMetrics.set(key, value)
                }
                // The snapshot takes the full new set, not only the changed values. A metric
                // missing from this payload leaves the snapshot, so it counts as new when it
                // reappears.
                lastMetrics.clear()
                lastMetrics.putAll(newMetrics)
            }
            if (nonRepeatingMetrics.isEmpty()) {
                params.remove("metrics")
            } else {
                // If formatting yields null, the key is removed rather than sending the unfiltered
                // payload.
                StringUtil.formatMetrics(nonRepeatingMetrics)?.let { formattedMetrics ->
                    params.set("metrics", StringUtil.toString(formattedMetrics))
                } ?: params.remove("metrics")
            }
        }
    }

    /**
     * Cancels with a message and cause when a message is given, otherwise with a plain cancel. Any
     * exception from cancelling is swallowed, so the destroy path carries on.
     */
    private fun safeCancel(
        scope: CoroutineScope,
        message: String? = null,
        cause: Throwable? = null,
    ) {
        try {
            message?.let {
                scope.cancel(message = message, cause = cause)
            } ?: scope.cancel()
        } catch (_: Exception) {
            // Something went wrong cancelling the Coroutine Scope
        }
    }

    fun isDestroyed() = destroyed.get()

    fun isDestroying() = destroying.get()

    /**
     * Processes one request on the Coroutine's loop
     */
    private suspend fun executeRequest() {
        // Blocks this IO thread until a request is available.
        val request = requestQueue.take()
        if (request == DESTROY_SERVICE_REQUEST) {
            // With nothing in flight, pending requests are dropped and the loop's scope is
            // cancelled. The loop then exits because it is inactive and the queue is empty.
            if (requestInProgress.get() == 0) {
                requestQueue.clear()
                safeCancel(coroutineScope)
            } else {
                // Otherwise it polls every 5 ms for up to 50 ms, then puts the sentinel back at
                // the front. The next iteration repeats this check.
                val startTime = SystemClock.elapsedRealtime()
                try {
                    while (requestInProgress.get() != 0 && SystemClock.elapsedRealtime() - startTime < 50) {
                        delay(5L)
                    }
                } catch (_: TimeoutCancellationException) {
                    // Waited too much time, continue as fallback
                }
                requestQueue.putFirst(request) // Re-enqueue Destroy service at the beginning of the queue to be handled on the next loop
            }
            return
        }

        // Under NQS the session must be initialised first. The request goes back to the front,
        // init() is triggered, and the same request is retried after 50 ms. This repeats for as
        // long as the session stays in INIT.
        request.videoSession.let { videoSession ->
            if (videoSession.state == Session.State.INIT && getCurrentEventConsumer() == EventConsumer.NQS) {
                requestQueue.putFirst(request)
                videoSession.init()
                // Wait to allow INIT request to be processed (this is only called in NQS, so no limit on requests being blocked is needed)
                delay(50)
                return
            }
        }

        // Plugin log requests are discarded instead of stored while the consumer is OFFLINE.
        val requestEventConsumer =
            if ("infinity/video/pluginLogs" == request.service && EventConsumer.OFFLINE == getCurrentEventConsumer()) {
                EventConsumer.BLACK_HOLE
            } else {
                getCurrentEventConsumer()
            }

        // Incremented before pushData so that destroy() sees the send. Each callback decrements
        // once and then invokes the request's own callback.
        requestInProgress.addAndGet(1)
        coreAnalytics.pushData(
            eventConsumer = requestEventConsumer,
            service = request.service,
            method = method,
            params = request.params,
            session = session,
            onSuccessCallback = {
                requestInProgress.addAndGet(-1)
                request.onSuccessCallback?.invoke()
            },
            onFailCallback = {
                requestInProgress.addAndGet(-1)
                request.onFailCallback?.invoke()
            },
        )
    }

    /**
     * Executes any request that the video player analytics wants to send.
     * @param event String needed to add the correct endpoint to the request
     * @param extraParams dictionary with extra parameters that were not
     * added using the setters
     */
    @JvmOverloads
    fun execute(
        event: String,
        extraParams: Map<String, String> = emptyMap(),
        onSuccessCallback: () -> Unit = {},
        onFailCallback: () -> Unit = {},
    ) {
        // After destroy() has started, calls do nothing, and neither callback is invoked.
        if (!isDestroyed() && !isDestroying()) {
            val params =
                LinkedList<String>().also {
                    PARAMS_MAP[event]?.let { eventParams ->
                        it.addAll(eventParams)
                    }
                }.let { paramsList ->
                    val mutableExtraParams = extraParams.toMutableMap()
                    // init and start clear both snapshots. getEntities then returns every entity,
                    // and the next metrics payload counts as entirely new. Entity values are only
                    // added where the caller did not already supply that key.
                    when (event) {
                        "init", "start" -> {
                            synchronized(entitiesLock) {
                                lastEntities.clear()
                            }
                            synchronized(metricsLock) {
                                lastMetrics.clear()
                            }
                            getEntities().let { entities ->
                                entities.forEach { (key, value) ->
                                    if (!mutableExtraParams.containsKey(key)) {
                                        mutableExtraParams[key] = value
                                    }
                                }
                            }
                        }

                        "bufferUnderrun" -> {
                            // bufferUnderrun sends only the changed entities, serialised into a
                            // single "entities" param. The param is left out when nothing changed.
                            getEntities().let { entities ->
                                if (entities.isNotEmpty()) {
                                    mutableExtraParams["entities"] = StringUtil.toString(entities)
                                }
                            }
                        }
                    }
                    // The result is copied into a mutable map so that metrics filtering and the
                    // listeners can modify it.
                    videoGettersMixin.getParams(
                        names = paramsList,
                        extraParams = mutableExtraParams,
                    ).toMutableMap()
                }.also { params -> processMetricsParams(params) }

            // Listeners run in list order and see the map after metrics filtering. An exception
            // from one listener is logged, and the rest still run.
            arrayWillSendListeners.forEach { listener ->
                try {
                    listener.willSendRequest(event, videoAdapter, params)
                } catch (e: Throwable) {
                    Log.analytics.error("WillSendRequestListener threw exception: ${e.message}")
                }
            }

            // Mandatory params are resolved second, with the listener-edited map passed in as
            // extras.
            val requestParams =
                videoGettersMixin.getParams(
                    names =
                        LinkedList<String>().also {
                            it.addAll(MANDATORY_PARAMS)
                        },
                    extraParams = params,
                ).toMutableMap()
            // Epoch milliseconds taken at enqueue time unless already present, so time spent
            // waiting in the queue does not move it.
            if (!requestParams.containsKey("timemark")) {
                requestParams["timemark"] = System.currentTimeMillis().toString()
            }

            synchronized(requestQueue) {
                // When over the limit, the request is dropped and logged, and onFailCallback runs
                // synchronously on the calling thread.
                if (requestQueue.size <= REQUEST_QUEUE_LIMIT) {
                    requestQueue.put(
                        VideoAnalyticsRequest(
                            event,
                            requestParams,
                            session,
                            onSuccessCallback,
                            onFailCallback,
                        ),
                    )
                } else {
                    Log.analytics.error(
                        "Request queue limit exceeded on VideoPlayerNqsRequestHandler. " +
                            "Discarded data to ${eventConsumer.name} ->  $event - $requestParams",
                    )
                    onFailCallback()
                }
            }
        }
    }

    /**
     * Elapsed-realtime of the last ping, or 0 before the first startPings.
     */
    private var lastSentElapsedRealtime = 0L

    /**
     * Used to start sending pings with a certain interval (pingTime)
     */
    fun startPings() {
        if (!isDestroyed() && !isDestroying()) {
            // Set only once. stopPings leaves it untouched, so after a stop and restart the first
            // diffTime also covers the stopped interval.
            if (lastSentElapsedRealtime == 0L) {
                lastSentElapsedRealtime = SystemClock.elapsedRealtime()
            }
            // Any existing timer is destroyed first, so a restart does not leave two timers
            // ticking. The interval is read from the session config on each call.
            timer?.destroy()
            timer = Timer(this, session.config.pingTimeMS).apply { start() }
        }
    }

    /**
     * Returns the entities whose values differ from the snapshot, new keys included, then replaces
     * the snapshot with the full current set. Example: the snapshot is {cdn:A, title:T} and the
     * current set is {cdn:B, title:T}, so the result is {cdn:B}. Keys that disappeared are not
     * reported.
     */
    private fun getEntities(): Map<String, String> {
        val adapterEntities = videoAdapter.playerAdapter.adapterEntities

        val allPingEntities =
            videoGettersMixin.getParams(
                names = pingEntities,
                extraParams = emptyMap(),
            ).toMutableMap()
        if (adapterEntities != null) {
            allPingEntities.putAll(adapterEntities)
        }

        val changedEntities = mutableMapOf<String, String>()
        // Values are resolved outside the lock; only the compare-and-replace holds it.
        synchronized(entitiesLock) {
            for ((key, value) in allPingEntities) {
                if (lastEntities[key] != value) {
                    changedEntities[key] = value
                }
            }
            lastEntities.clear()
            lastEntities.putAll(allPingEntities)
        }
        return changedEntities
    }

    /**
     * Triggers the call of ping requests. The pings sent are specific to the player status
     * at the moment this method is called.
     */
    private fun executePings(): Map<String, String> {
        // diffTime example: the last ping was at 10000 and now is 15000, so "5000" is sent. The
        // timestamp is updated before the params are resolved.
        val currentElapsedRealtime = SystemClock.elapsedRealtime()
        val timeSinceLastPing = currentElapsedRealtime - lastSentElapsedRealtime
        lastSentElapsedRealtime = currentElapsedRealtime

        val extraParams = mutableMapOf("diffTime" to timeSinceLastPing.toString())
        getEntities().let { entities ->
            if (entities.isNotEmpty()) {
                extraParams["entities"] = StringUtil.toString(entities)
            }
        }

        // The base ping list is copied so the PARAMS_MAP entry is never mutated, then extended
        // from the current flags. A paused player adds pauseDuration; otherwise bitrate,
        // throughput and fps are added, plus adBitrate while an ad is started.
        val params =
            PARAMS_MAP["ping"]!!.toMutableList().also { namesList ->
                if (videoAdapter.playerAdapter.flagsState.isPaused) {
                    namesList.add("pauseDuration")
                } else {
                    namesList.add("bitrate")
                    namesList.add("throughput")
                    namesList.add("fps")
                    if (videoAdapter.adAdapter.flagsState.isStarted) {
                        namesList.add("adBitrate")
                    }
                }
                if (videoAdapter.playerAdapter.flagsState.isBuffering) {
                    namesList.add("bufferDuration")
                }
                if (videoAdapter.playerAdapter.flagsState.isSeeking) {
                    namesList.add("seekDuration")
                }
                if (videoAdapter.playerAdapter.flagsState.isJoined) {
                    namesList.add("playhead")
                }
                if (videoAdapter.adAdapter.flagsState.isStarted) {
                    namesList.add("adPlayhead")
                    namesList.add("adViewability")
                    namesList.add("adViewedDuration")
                }
                if (videoAdapter.adAdapter.flagsState.isBuffering) {
                    namesList.add("adBufferDuration")
                }
                if (videoAdapter.adAdapter.flagsState.isPaused) {
                    namesList.add("adPauseDuration")
                }
            }.let { paramsList ->
                videoGettersMixin.getParams(
                    paramsList,
                    extraParams,
                ).toMutableMap()
            }.also { params -> processMetricsParams(params) }

        // Same listener pass as in execute(), with "ping" as the event name.
        arrayWillSendListeners.forEach { listener ->
            try {
                listener.willSendRequest("ping", videoAdapter, params)
            } catch (e: Throwable) {
                Log.analytics.error("WillSendRequestListener threw exception on PING: ${e.message}")
            }
        }

        // Returns the full ping map including mandatory params. The caller pushes it without
        // queueing.
        return videoGettersMixin.getParams(
            names =
                LinkedList<String>().also {
                    it.addAll(MANDATORY_PARAMS)
                },
            extraParams = params,
        ).toMutableMap()
    }

    /**
     * Cancels all request jobs and wait for VideoPlayerNqsRequestHandler coroutine's
     * loop to be completed.
     */
    fun destroy() {
        // getAndSet lets only the first call proceed. If the loop has already finished, the only
        // effect is setting the destroying flag.
        if (!destroying.getAndSet(true)) {
            if (!isDestroyed()) {
                stopPings()
                // Cancelling first and then enqueueing the sentinel lets the loop drain what is
                // queued and wakes a blocked take().
                safeCancel(coroutineScope)
                requestQueue.put(DESTROY_SERVICE_REQUEST)
                destroyScope.launch {
                    try {
                        // Polls every 10 ms for up to 1000 ms until in-flight sends finish. On
                        // timeout, the loop is cancelled and every queued request is cleared.
                        withTimeout(1000L) {
                            // Wait until the requests being sent are done
                            while (requestInProgress.get() > 0) {
                                delay(10L)
                            }
                        }
                    } catch (_: TimeoutCancellationException) {
                        safeCancel(coroutineScope)
                        Log.analytics.warn("Timeout while waiting for VideoPlayerNqsRequestHandler to be destroyed.")
                        requestQueue.clear()
                    }
                    // Set whether the wait finished or timed out. On completion, destroyScope then
                    // cancels itself.
                    destroyed.set(true)
                }.invokeOnCompletion {
                    safeCancel(
                        destroyScope,
                        message = "VideoPlayerNqsRequestHandler(${videoAdapter.identifier}) instance destroyed through destroy()",
                    )
                }
            }
        }
    }

    /**
     * Clearing both snapshots makes the next ping or start send the full metrics and entity sets.
     */
    fun stopPings() {
        timer?.destroy()
        synchronized(metricsLock) {
            lastMetrics.clear()
        }
        synchronized(entitiesLock) {
            lastEntities.clear()
        }
    }

    /**
     * Replaces the entity snapshot under its lock.
     */
    private fun updateLastEntities(newEntities: Map<String, String>) {
        synchronized(entitiesLock) {
            lastEntities.clear()
            lastEntities.putAll(newEntities)
        }
    }

    /**
     * Runs on each timer tick only while not destroying and while the session is active. The
     * consumer is chosen per tick. Pings are pushed without callbacks, so they do not count toward
     * requestInProgress and are not subject to the queue limit.
     */
    override fun onTimerEvent(delta: Long) {
        if (!isDestroyed() && !isDestroying()) {
            if (session.isActive) {
                val pingsParams = executePings()
                coreAnalytics.pushData(
                    eventConsumer = getCurrentEventConsumer(),
                    service = "ping",
                    method = method,
                    params = pingsParams,
                    session = session,
                )
            }
        }
    }
}
