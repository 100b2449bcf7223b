/*
 * Queues session analytics requests and delivers them through CoreAnalytics on a background
 * coroutine loop, while a Timer drives periodic beats. `execute` gets the service's parameter
 * keys, fills them through ParamsRepository, keeps only changed session metrics, notifies the send
 * listeners and appends a SessionRequest to a bounded deque. The loop takes each request and
 * either starts the target session's init, putting the request back at the head, or pushes it.
 * State, activity and expiry reads first run the ExpirationManager check. `destroy` stops beats,
 * cancels the loop, enqueues a sentinel and waits up to one second for the loop to finish before
 * marking the instance destroyed.
 */
package com.npaw.core.sessions

import android.os.SystemClock
import com.npaw.core.CoreAnalytics
import com.npaw.core.util.Timer
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.core.params.repository.ParamsRepository
import com.npaw.shared.extensions.Log
import java.util.LinkedList
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean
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
 * Wraps a CoreSession, sharing its config, and acts as the beat timer's listener so each tick
 * becomes a beat.
 */
internal class NqsSession(
    private val eventConsumer: EventConsumer,
    private val httpMethod: HttpMethod,
    private val coreAnalytics: CoreAnalytics,
    private val paramsRepository: ParamsRepository,
    private val arraySendListeners: List<OnSendRequestListener>,
    internal val session: CoreSession
) : com.npaw.shared.core.sessions.Session(session.config, session), com.npaw.core.util.Timer.TimerEventListener {

    companion object {
        /** Default session timeout used when config.sessionTime is not positive (2 minutes) */
        private const val DEFAULT_SESSION_TIMEOUT_MS = 120 * 1000L
        /** Maximum session lifetime (48 hours) */
        private const val DEFAULT_MAX_DURATION_SESSION_MS = 48 * 60 * 60 * 1000L
    }

    /**
     * Elapsed-realtime mark of the last beat; 0 means no baseline yet, and `executeBeats` measures
     * `diffTime` from it.
     */
    private var lastSentElapsedRealtime = 0L
    /** Flag to track if start has been sent */
    private var startSent = false
    /** Last session metrics sent for deduplication (only send changed metrics) */
    @Volatile private var _lastSessionMetrics: MutableMap<String, Any>? = null
    /**
     * Created lazily under the instance lock, the same lock `processSessionMetricsParams` and
     * `stopBeats` take, so reads, updates and clears of the map do not interleave.
     */
    private val lastSessionMetrics: MutableMap<String, Any>
        get() = synchronized(this) {
            _lastSessionMetrics ?: mutableMapOf<String, Any>().also { _lastSessionMetrics = it }
        }
    var timer: Timer? = null
    /**
     * Set by `startBeats`, cleared by `stopBeats`; the state listener reads it to stop beats only
     * when they are running.
     */
    @Volatile var beatsRunning: Boolean = false

    /**
     * ExpirationManager - Single point of expiration logic.
     */
    private val expirationManager = ExpirationManager(
        session = this,
        timeoutMs = getSessionTimeoutMs(),
        maxDurationMs = DEFAULT_MAX_DURATION_SESSION_MS
    )
    
    /**
     * Held in a property so the same lambda instance can later be passed to `removeStateListener`;
     * it stops beats when the state turns STOPPED.
     */
    private val listener: (State, State) -> Unit by lazy {
        { _: State, newState: State ->
            if (newState == State.STOPPED && beatsRunning) stopBeats()
        }
    }

    /**
     * Runs in declaration order, so it runs after `expirationManager` exists but before the
     * request queue and loop below are initialised.
     */
    init {
        addStateListener(listener)
        coreAnalytics.registerCommonVariable("appAnalytics", "appSession", this)
    }

    /**
     * Converts seconds to milliseconds: sessionTime 30 gives 30000; 0 or a negative value gives
     * the 120000 default.
     */
    private fun getSessionTimeoutMs(): Long {
        val timeoutSeconds = config.sessionTime
        return if (timeoutSeconds > 0) timeoutSeconds * 1000L else DEFAULT_SESSION_TIMEOUT_MS
    }

    /**
     * Notifies the ExpirationManager that a request was sent.
     */
    override fun onRequestSent() {
        expirationManager.onRequestSent()
    }

    /**
     * Gets the current state of the session, checking for inactivity timeout.
     * Delegates to ExpirationManager for consistent behavior.
     */
    override fun getState(): State {
        // The timeout is re-read on each call, so a changed `config.sessionTime` applies at the
        // check and not only at construction.
        val timeoutMs = getSessionTimeoutMs()
        expirationManager.checkExpiration(timeoutMs)
        // `currentState` is read only after the expiration check has run.
        return currentState
    }

    /**
     * Checks if the session is active.
     * Delegated to ExpirationManager.
     */
    override fun isActive(): Boolean {
        val timeoutMs = getSessionTimeoutMs()
        expirationManager.checkExpiration(timeoutMs)
        return super.isActive()
    }

    /**
     * Checks if the session has expired.
     * Delegated to ExpirationManager.
     */
    override fun isExpired(): Boolean {
        val timeoutMs = getSessionTimeoutMs()
        expirationManager.checkExpiration(timeoutMs)
        return super.isExpired()
    }

    /**
     * Gets the expiration reason from ExpirationManager.
     */
    fun getExpirationReason(): ExpirationManager.ExpirationReason = expirationManager.expirationReason

    /**
     * Removes the internal state listener. Called during destroy().
     */
    internal fun removeListener() {
        removeStateListener(listener)
    }

    /**
     * The map is rebuilt on every access; it gives each service path the parameter keys to
     * collect, and a service not listed yields an empty key list.
     */
    private val PARAMS_MAP: Map<String, List<String>>
        get() = hashMapOf(
            "infinity/session/start" to listOf(
                "appName",
                "appReleaseVersion",
                "contentLanguage",
                "connectionType",
                "deviceInfo",
                "deviceUUID",
                "dimensions",
                "sessionMetrics",
                "ip",
                "isp",
                "language",
                "libVersion",
                "navContext",
                "obfuscateIp",
                "privacyProtocol",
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
                "referer",
                "username",
                "profileId",
                "userType",
                "adsBlocked",
                "edid",
                "triggeredEvents"
            ),
            "infinity/session/event" to listOf("navContext", "triggeredEvents"),
            "infinity/session/event/stop" to listOf(
                "navContext",
                "triggeredEvents"
            ),
            "infinity/session/nav" to listOf("navContext", "username", "profileId", "triggeredEvents"),
            "infinity/session/beat" to listOf("sessionMetrics"),
            "infinity/session/stop" to listOf(
                "sessionMetrics",
                "triggeredEvents"
            ),
            "infinity/session/error" to emptyList()
        )

    // Queue to store the requests before the init
    private val requestQueue = LinkedBlockingDeque<SessionRequest>()
    /**
     * The check is `size > limit`, so with 100 queued one more is accepted (101), and only the
     * following call is rejected.
     */
    private val REQUEST_QUEUE_LIMIT = 100

    /** Requests queued and not yet handed to the core. */
    internal val pendingRequests: Int get() = requestQueue.size

    /**
     * Sentinel that `destroy` puts on the queue so the blocking `take()` returns and the loop can
     * clear what remains.
     */
    private val DESTROY_SERVICE_REQUEST = SessionRequest("DESTROY_SERVICE", mutableMapOf(), this)

    /**
     * Set when the request loop completes, or by the destroy wait after it ends or times out.
     */
    private val destroyed = AtomicBoolean(false)
    /**
     * Set once at the start of `destroy`; `execute`, `startBeats` and `forceSendBeat` check it
     * along with `destroyed`.
     */
    private val destroying = AtomicBoolean(false)

    val isDestroyed: Boolean get() = destroyed.get()
    val isDestroying: Boolean get() = destroying.get()

    /**
     * Kept apart from `coroutineScope` so cancelling the request loop does not also cancel the
     * destroy wait.
     */
    private val destroyScope = run {
        val destroyScopeExceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Log.core.error("NqsSession destroy scope exception: ${throwable.message}")
        }
        CoroutineScope(Dispatchers.IO + destroyScopeExceptionHandler)
    }

    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.core.error("NqsSession coroutine exception: ${throwable.message}")
    }

    private val coroutineScope =
        CoroutineScope(Dispatchers.IO + exceptionHandler)

    /**
     * The loop keeps running while the scope is active or items remain, so a cancelled scope still
     * drains queued requests until the sentinel clears the rest; `take()` blocks an IO thread
     * while the queue is empty.
     */
    private val requestJob: DisposableHandle = coroutineScope.launch {
        while (isActive || requestQueue.size > 0)
            executeRequest()
    }.invokeOnCompletion { destroyed.set(true) }

    /**
     * Exceptions from cancelling are swallowed so `destroy` can continue.
     */
    private fun safeCancel(scope: CoroutineScope, message: String? = null, cause: Throwable? = null) {
        try {
            if (message != null) scope.cancel(message, cause) else scope.cancel()
        } catch (_: Exception) {
        }
    }

    private suspend fun executeRequest() {
        val request = requestQueue.take()

        // Clearing the queue and returning lets the loop condition see an inactive scope and an
        // empty queue, so the loop ends.
        if (request == DESTROY_SERVICE_REQUEST) {
            requestQueue.clear()
            return
        }

        // `&&` binds tighter than `||`: the test is INIT, or WILL_STOP and not active, and then
        // only when the consumer is NQS. Each `getState` and `isActive` call runs the target
        // session's expiration check.
        if ((request.session.getState() == State.INIT || request.session.getState() == State.WILL_STOP && !request.session.isActive()) &&
            currentEventConsumer == EventConsumer.NQS) {
            // Put back at the head so it is retried first once init has run. If the session stays
            // in INIT, the next take repeats init every 50 ms.
            requestQueue.putFirst(request)
            request.session.init()
            // Give time for init
            delay(50)
        } else {
            // When analytics is disabled the consumer is BLACK_HOLE, so requests skip the init
            // branch and are pushed directly.
            coreAnalytics.pushData(
                eventConsumer = currentEventConsumer,
                service = request.service,
                method = httpMethod,
                params = request.params,
                session = this,
                onSuccessCallback = request.onSuccessCallback,
                onFailCallback = request.onFailCallback
            )
        }
    }

    /**
     * Execute the request of NqsSession.
     *
     * - If the state = INIT or (WILL_STOP + not active) -> adds to start new session
     * - else -> push the data
     *
     */
    @JvmOverloads
    fun execute(
        event: String?,
        extraParams: Map<String, String>? = emptyMap(),
        onSuccessCallback: (() -> Unit)? = {},
        onFailCallback: (() -> Unit)? = {},
        session: com.npaw.shared.core.sessions.Session? = null
    ) {
        // Returns without invoking either callback once destroy has begun.
        if (isDestroying || isDestroyed) return

        // Null callbacks and extras become no-ops or empty, so the wrappers below can always
        // invoke them.
        val successCallback = onSuccessCallback ?: {}
        val failCallback = onFailCallback ?: {}
        val requestExtraParams = extraParams ?: emptyMap()

        // A null event is dropped after the destroy check and invokes no callback.
        if (event == null) {
            Log.core.warn("`execute` : wrong params, event is null. Ignoring...")
            return
        }

        // Keys for the event come from PARAMS_MAP; `extraParams` is passed alongside to
        // ParamsRepository.
        var params = LinkedList<String>()
            .apply { PARAMS_MAP[event]?.let { addAll(it) } }
            .let { paramsRepository.getParams(it, requestExtraParams).toMutableMap() }

        // Filtering runs before the listeners, so they see only the changed metrics that will be
        // sent.
        processSessionMetricsParams(params)

        // Notify listeners before sending
        arraySendListeners.forEach { listener ->
            try {
                // Each listener is isolated by try/catch, so a throwing listener does not stop the
                // request from being queued.
                listener.willSendRequest(event, params)
            } catch (e: Throwable) {
                Log.core.error("OnSendRequestListener.willSendRequest threw exception: ${e.message}")
            }
        }

        // Locking makes the size check and the add one step for concurrent callers; the loop's
        // `take()` does not take this lock.
        synchronized(requestQueue) {
            if (requestQueue.size > REQUEST_QUEUE_LIMIT) {
                Log.core.error("Request queue limit exceeded on NqsSession. Discarded data to ${eventConsumer.name} ->  $event - $params")
                // On rejection only the caller's fail callback runs; listeners get no
                // `didSendRequest`.
                failCallback.invoke()
                return
            } else {
                // The request targets the given session, or this one when none is passed, and that
                // session's state decides whether the loop inits it first.
                requestQueue.add(
                    SessionRequest(
                        event,
                        params,
                        session ?: this,
                        {
                            // Notify listeners on success
                            arraySendListeners.forEach { listener ->
                                try {
                                    listener.didSendRequest(event, params, true)
                                } catch (e: Throwable) {
                                    Log.core.error("OnSendRequestListener.didSendRequest threw exception: ${e.message}")
                                }
                            }
                            // The caller's callback runs after all listeners have been told of the
                            // success.
                            successCallback.invoke()
                        },
                        {
                            // Notify listeners on failure
                            arraySendListeners.forEach { listener ->
                                try {
                                    listener.didSendRequest(event, params, false)
                                } catch (e: Throwable) {
                                    Log.core.error("OnSendRequestListener.didSendRequest threw exception: ${e.message}")
                                }
                            }
                            failCallback.invoke()
                        }
                    )
                )
            }
        }
        // Marked at enqueue time, not on delivery; only reached when the request was accepted.
        if (event == "infinity/session/start") startSent = true
    }

    /**
     * The first call only records a baseline. Later calls send a beat at once when more than half
     * a beat interval has passed, for example beatTimeMS 30000 with 16000 ms elapsed, then restart
     * the timer.
     */
    fun startBeats() {
        if (!isDestroying && !isDestroyed) {
            beatsRunning = true
            if (lastSentElapsedRealtime == 0L) {
                lastSentElapsedRealtime = SystemClock.elapsedRealtime()
            } else if (SystemClock.elapsedRealtime() - lastSentElapsedRealtime > config.beatTimeMS / 2) {
                forceSendBeat()
            }
            // The previous timer is destroyed so repeated calls do not leave several timers
            // firing.
            timer?.destroy()
            timer = Timer(this, config.beatTimeMS)
            timer?.start()
        }
    }

    /**
     * Sends a beat directly through CoreAnalytics, bypassing the queue and its limit.
     */
    private fun forceSendBeat() {
        if (!isDestroying && !isDestroyed) {
            // No beat is sent before a start request has been queued, or while the session is
            // inactive; `isActive` also runs the expiration check.
            if (!startSent) return
            if (!isActive()) return
            // `executeBeats` advances the beat baseline before the push, so a failed push still
            // counts as a sent beat for the next `diffTime`.
            val beat = executeBeats()

            arraySendListeners.forEach { listener ->
                try {
                    listener.willSendRequest("infinity/session/beat", beat)
                } catch (e: Throwable) {
                    Log.core.error("OnSendRequestListener.willSendRequest threw exception on BEAT: ${e.message}")
                }
            }

            coreAnalytics.pushData(
                eventConsumer = currentEventConsumer,
                service = "infinity/session/beat",
                method = httpMethod,
                params = beat,
                session = this,
                onSuccessCallback = {
                    arraySendListeners.forEach { listener ->
                        try {
                            listener.didSendRequest("infinity/session/beat", beat, true)
                        } catch (e: Throwable) {
                            Log.core.error("OnSendRequestListener.didSendRequest threw exception on BEAT: ${e.message}")
                        }
                    }
                },
                onFailCallback = {
                    arraySendListeners.forEach { listener ->
                        try {
                            listener.didSendRequest("infinity/session/beat", beat, false)
                        } catch (e: Throwable) {
                            Log.core.error("OnSendRequestListener.didSendRequest threw exception on BEAT: ${e.message}")
                        }
                    }
                }
            )
        }
    }

    /**
     * `diffTime` is the time since the previous beat: a baseline of 10000 and now 40000 give
     * "30000", passed as an extra param.
     */
    private fun executeBeats(): MutableMap<String, String> {
        val now = SystemClock.elapsedRealtime()
        val diffTime = now - lastSentElapsedRealtime
        lastSentElapsedRealtime = now
        val beat = LinkedList<String>()
            .apply { PARAMS_MAP["infinity/session/beat"]?.let { addAll(it) } }
            .let { paramsRepository.getParams(it, mapOf(Pair("diffTime", diffTime.toString()))).toMutableMap() }
        processSessionMetricsParams(beat)
        return beat
    }

    fun destroy() {
        // `getAndSet` lets only the first caller proceed; a second call returns while the first is
        // still running.
        if (!isDestroyed && !destroying.getAndSet(true)) {
            // `destroying` is already true here, so the beat in `stopBeats` returns early and no
            // final beat is sent; only the metrics and timer are cleared.
            stopBeats()
            safeCancel(coroutineScope)

            // Requests queued ahead of the sentinel are still taken by the loop, which runs while
            // items remain.
            requestQueue.put(DESTROY_SERVICE_REQUEST)

            destroyScope.launch {
                try {
                    // Polls every 50 ms for the loop's completion and gives up after 1000 ms.
                    withTimeout(1000) {
                        // Wait for the request loop to finish
                        while (!isDestroyed) delay(50)
                    }
                } catch (e: TimeoutCancellationException) {
                    // On timeout the loop is cancelled again and the queue emptied; `destroyed` is
                    // set either way.
                    safeCancel(coroutineScope)
                    requestQueue.clear()
                }
                destroyed.set(true)
            }.invokeOnCompletion {
                try {
                    // The destroy scope cancels itself once its wait has finished.
                    safeCancel(destroyScope, "NqsSession instance destroyed through destroy()")
                } catch (_: Exception) {
                }
            }

            // These run at once, without waiting for the loop, so the core session is STOPPED
            // while queued requests may still be draining.
            removeListener()
            session.disposed()
            session.updateState(State.STOPPED)
        }
    }

    fun stopBeats() {
        // Sends one last beat if allowed, then clears the stored metrics so the next beat reports
        // every metric again.
        forceSendBeat()
        synchronized(this) {
            lastSessionMetrics.clear()
        }
        beatsRunning = false
        // The timer is destroyed but the field keeps it; `startBeats` replaces it.
        timer?.destroy()
    }

    /**
     * `delta` is ignored; `diffTime` is computed from the stored baseline instead.
     */
    override fun onTimerEvent(delta: Long) {
        forceSendBeat()
    }

    /**
     * Processes sessionMetrics params to filter out unchanged metrics.
     *
     * If all metrics unchanged, sessionMetrics is removed entirely.
     */
    private fun processSessionMetricsParams(params: MutableMap<String, String>) {
        // Requests without sessionMetrics are left unchanged.
        val sessionMetricsJson = params["sessionMetrics"] ?: return

        val currentMetrics = mutableMapOf<String, Any>()
        try {
            val json = JSONObject(sessionMetricsJson)
            // Keeps only entries whose value is an object holding a numeric "value"; other entries
            // are dropped from this send and from the stored snapshot.
            json.keys().forEach { key ->
                val metricObj = json.optJSONObject(key)
                if (metricObj != null) {
                    val value = metricObj.opt("value")
                    if (value is Number) {
                        currentMetrics[key] = value
                    }
                }
            }
        } catch (e: Exception) {
            // If parsing fails, drop sessionMetrics from the request
            params.remove("sessionMetrics")
            // Unparseable JSON removes the param and leaves the stored snapshot as it was.
            return
        }

        // Filter to only changed metrics under synchronization
        val metricsToSend = mutableMapOf<String, Any>()
        synchronized(this) {
            for ((key, value) in currentMetrics) {
                // Example: stored {a:1, b:2} and current {a:1, b:3} send only b.
                if (lastSessionMetrics[key] != value) {
                    metricsToSend[key] = value
                }
            }

            // Update last sent metrics even when nothing will be sent
            lastSessionMetrics.clear()
            // The snapshot is replaced, not merged, so a metric that drops out and later returns
            // counts as changed.
            lastSessionMetrics.putAll(currentMetrics)
        }

            // If nothing changed, the key is removed rather than sent as an empty object.
            if (metricsToSend.isEmpty()) {
                // All metrics unchanged, don't send sessionMetrics
                params.remove("sessionMetrics")
            } else {
                // Build JSON with only changed metrics in the expected format
                val jsonBuilder = JSONObject()
                for ((key, value) in metricsToSend) {
                    val metricObj = JSONObject()
                    metricObj.put("value", value)
                    jsonBuilder.put(key, metricObj)
                }
                // Rebuilt in the same shape as the input, for example {"b":{"value":3}}.
                params["sessionMetrics"] = jsonBuilder.toString()
            }
    }

    /**
     * Evaluated on each use, so enabling or disabling analytics affects requests already queued.
     */
    private val currentEventConsumer get() = if (!coreAnalytics.isEnabled) EventConsumer.BLACK_HOLE else eventConsumer
}
