package com.npaw.analytics.session

import android.app.Application
import com.npaw.analytics.utils.Log.analytics
import com.npaw.core.CoreAnalytics
import com.npaw.core.listeners.background.BackgroundDetectionListener
import com.npaw.core.options.AnalyticsOptions
import com.npaw.core.sessions.ExpirationManager
import com.npaw.core.sessions.NqsSession
import com.npaw.core.sessions.OnSendRequestListener
import com.npaw.core.util.StringUtil
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.core.params.repository.ParamsRepositoryImpl
import com.npaw.shared.extensions.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

open class Session(
    protected val coreAnalytics: CoreAnalytics,
    private val analyticsOptions: AnalyticsOptions,
    private val application: Application,
    private val eventConsumer: EventConsumer,
    private val httpMethod: HttpMethod,
) {
    /**
     * Last parameters used when starting the session. Used to
     * replay session start on auto-restart following MAX_DURATION.
     */
    @Volatile
    private var lastStartParams: Map<String, String>? = null
    val sessionParams by lazy { SessionParams(analyticsOptions, application.applicationContext) }
    /**
     * This same list instance is handed to every NqsSession, so adding or removing a listener
     * affects older still-alive sessions too.
     */
    private val arrayOnSendRequestListener: MutableList<OnSendRequestListener> =
            Collections.synchronizedList(ArrayList())

    private val sessionListener: (
            oldState: com.npaw.shared.core.sessions.Session.State,
            state: com.npaw.shared.core.sessions.Session.State
    ) -> Unit by
    lazy {
        { oldState, state ->
            if (state == com.npaw.shared.core.sessions.Session.State.EXPIRED) {
                Log.analytics.verbose("Session ${activeSession?.config?.token} has expired.")
                // This iterates over a snapshot, so a listener can remove itself during the
                // callback without breaking the iteration.
                arrayOnSessionExpiredListener.toList().forEach { it.onSessionExpired() }

                // If expired due to MAX_DURATION and auto-restart enabled, restart automatically
                if (activeSession?.expirationReason == ExpirationManager.ExpirationReason.MAX_DURATION &&
                        analyticsOptions.autoRestartOnMaxTimeExpiration == true &&
                        !isDestroying &&
                        !isDestroyed) {
                    Log.analytics.verbose("Scheduling auto-restart due to MAX_DURATION expiration")
                    // The restart runs on its own thread, not inside the state callback that
                    // reported the expiry.
                    restartExecutor.execute {
                        // destroy() may have begun between scheduling and running, so the flags
                        // are checked again here.
                        if (!isDestroying && !isDestroyed) {
                            restartSessionDueToMaxDuration()
                        }
                    }
                }
            }
        }
    }
    private val arrayOnSessionExpiredListener: MutableList<OnSessionExpiredListener> =
            Collections.synchronizedList(ArrayList())

    private val arrayOnSessionRestartedListener: MutableList<OnSessionRestartedListener> =
            Collections.synchronizedList(ArrayList())

    // Background executor for restart operations
    private val restartExecutor: ExecutorService =
            Executors.newSingleThreadExecutor { r -> Thread(r, "session-restart-executor") }

    // Keep history of all sessions that are alive.
    private val stillAliveSessions by lazy { Collections.synchronizedList(mutableListOf<NqsSession>()) }

    @Volatile
    private var stopJob: Job? = null

    /**
     * These flags are read from the restart thread and the IO coroutines.
     */
    @Volatile private var destroying = false
    @Volatile private var destroyed = false

    private val isSessionStarted = AtomicBoolean(false)

    val isStarted: Boolean
        get() = isSessionStarted.get()

    /**
     * This is false while not started, even if the last session expired.
     */
    val isExpired: Boolean
        get() = isSessionStarted.get() && activeSession?.isExpired ?: false

    val isDestroying: Boolean
        get() = destroying


    val isDestroyed: Boolean
        get() = destroyed


    /**
     * The new session is recorded before the field changes, and the previous one stays in the list
     * until it reports isDestroyed, so destroy() can still reach sessions finishing a stop
     * request.
     */
    internal var activeSession: NqsSession? = null
        set(value) {
            // Insert the overriden session in the still alive sessions
            synchronized(stillAliveSessions) {
                var newSessionInserted = false
                // Clear destroyed sessions
                val iterator = stillAliveSessions.iterator()
                while (iterator.hasNext()) {
                    val session = iterator.next()
                    if (session == value) newSessionInserted = true
                    if (session.isDestroyed) {
                        // Remove destroyed sessions
                        iterator.remove()
                    }
                }
                // Only add new session if it's not already present
                if (!newSessionInserted) stillAliveSessions.add(value)
            }
            field = value
        }

    private val backgroundDetectionListener =
            object : BackgroundDetectionListener() {
                override fun onEnterBackground() {
                    // Beats stop only with auto-detect on, while going to the foreground restarts
                    // them whenever the session is started.
                    if (isStarted && analyticsOptions.isAutoDetectBackground) {
                        activeSession?.stopBeats()
                    }
                }

                override fun onEnterForeground() {
                    if (isStarted) {
                        // True means a new session was started, which already started its beats.
                        if (!recoverSession()) {
                            activeSession?.startBeats()
                        }
                    }
                }
            }

    /**
     * Failures in stop and destroy coroutines are logged by this handler instead of propagating.
     */
    private val destroyScope: CoroutineScope =
            CoroutineScope(
                    Dispatchers.IO +
                            object : CoroutineExceptionHandler,
                                    AbstractCoroutineContextElement(CoroutineExceptionHandler) {
                                override fun handleException(
                                        context: CoroutineContext,
                                        exception: Throwable
                                ) {
                                    Log.core.error("Error destroying Session: $exception")
                                }
                            }
            )

    init {
        // This listener stays registered until destroy() removes it.
        coreAnalytics.addBackgroundDetectionListener(backgroundDetectionListener)
    }

    /** Adds an OnSendRequestListener. */
    fun addOnSendRequestListener(onSendRequestListener: OnSendRequestListener) {
        // A listener already present is not added twice.
        if (arrayOnSendRequestListener.contains(onSendRequestListener)) return
        arrayOnSendRequestListener.add(onSendRequestListener)
    }

    /** Removes a previously added OnSendRequestListener listener. */
    fun removeOnSendRequestListener(onSendRequestListener: OnSendRequestListener) {
        arrayOnSendRequestListener.remove(onSendRequestListener)
    }

    /** Clear every OnSendRequestListener added with addOnSendRequestListener(). */
    private fun clearOnSendRequestListener() {
        arrayOnSendRequestListener.clear()
    }

    /** Adds an OnSessionExpiredListener. */
    fun addOnSessionExpiredListener(onSessionExpiredListener: OnSessionExpiredListener) {
        if (arrayOnSessionExpiredListener.contains(onSessionExpiredListener)) return
        arrayOnSessionExpiredListener.add(onSessionExpiredListener)
    }

    /** Removes a previously added OnSessionExpiredListener listener. */
    fun removeOnSessionExpiredListener(onSessionExpiredListener: OnSessionExpiredListener) {
        arrayOnSessionExpiredListener.remove(onSessionExpiredListener)
    }

    /** Clear every OnSessionExpiredListener added with addOnSessionExpiredListener(). */
    private fun clearOnSessionExpiredListener() {
        arrayOnSessionExpiredListener.clear()
    }

    /** Sets an OnSessionRestartedListener. */
    fun addOnSessionRestartedListener(onSessionRestartedListener: OnSessionRestartedListener) {
        if (arrayOnSessionRestartedListener.contains(onSessionRestartedListener)) return
        arrayOnSessionRestartedListener.add(onSessionRestartedListener)
    }

    /** Removes a previously added OnSessionRestartedListener listener. */
    fun removeOnSessionRestartedListener(onSessionRestartedListener: OnSessionRestartedListener) {
        arrayOnSessionRestartedListener.remove(onSessionRestartedListener)
    }

    /** Clear every OnSessionRestartedListener added. */
    private fun clearOnSessionRestartedListener() {
        arrayOnSessionRestartedListener.clear()
    }

    /**
     * When auto-restart on max duration is enabled, this handles the automatic restart
     * after an expiration caused by MAX_DURATION.
     * - Destroys the expired session and creates a brand new one with the same params
     *   used in the last [start] call.
     * - Emits a verbose log and notifies the registered OnSessionRestartedListener instances.
     * Only called from Auto restart expiration listener.
     */
    private fun restartSessionDueToMaxDuration() {
        // Destroy current expired session
        activeSession?.let {
            it.stopBeats()
            it.destroy()
        }

        // Before any start this is null, so the restart uses an empty map.
        val params = lastStartParams?.toMutableMap() ?: mutableMapOf()

        // Create and start the new session
        startNewSession(params)

        // Notify listeners about restart
        Log.analytics.verbose("Notifying listeners that session has restarted")
        arrayOnSessionRestartedListener.toList().forEach { it.onSessionRestarted() }
    }

    private fun startNewSession(params: Map<String, String>) {
        // A copy is stored so that later changes to the caller's map do not alter the params
        // replayed on auto-restart.
        lastStartParams = params.toMutableMap()

        createNewSession()
        // The start request is issued before beats begin.
        activeSession?.execute("infinity/session/start", params)
        activeSession?.startBeats()
    }

    private fun createNewSession() {
        val paramsRepositoryProvider = SessionParamsProvider(analyticsOptions, coreAnalytics, this)
        val paramsRepository = ParamsRepositoryImpl(paramsRepositoryProvider, Log.analytics, StringUtil)
        val sessionConfig = coreAnalytics.generateNewSession()
        activeSession = NqsSession(eventConsumer, httpMethod, coreAnalytics, paramsRepository, arrayOnSendRequestListener, sessionConfig)
        activeSession?.addStateListener(sessionListener)
    }

    /**
     * Start a session on Infinity service.
     *
     * @param params Map - Map of params you want to add as metadata. [default=empty]
     */
    @JvmOverloads
    open fun start(params: Map<String, String>? = HashMap()) {
        // Only the first start after construction or a stop creates a session; later calls are
        // ignored.
        if (!isSessionStarted.getAndSet(true)) {
            startNewSession(params ?: mutableMapOf())
        }
    }

    /**
     * Sends an event entity to Infinity servers.
     *
     * @param eventName String (Optional) - Name of your event.
     * @param params Map (Optional) - Map of params you want to send as metadata.
     * @param hasEndDatetime Boolean (Optional) - Tells Youbora to automatically generate a duration
     * metric based on <b>eventName</b>. This can be done manually using 'eventEnd' call.
     */
    @JvmOverloads
    open fun event(eventName: String? = null, params: MutableMap<String, String>? = HashMap(), hasEndDatetime: Boolean = false) {
        val mutableParams = params ?: mutableMapOf()
        // The caller's map is mutated in place, and any existing "name" entry is overwritten.
        eventName?.let{mutableParams["name"]= eventName}
        if (hasEndDatetime) mutableParams["hasEndDatetime"] = "true"
        activeSession?.let {
            it.execute("infinity/session/event", mutableParams)
        }?: Log.analytics.warn("Cannot send event since there is no active session")
    }

    /**
     * Sends an event entity end to Infinity servers.
     *
     * @param eventName String (Optional) - Name of your event.
     * @param params Map (Optional) - Map of params you want to send as metadata.
     */
    @JvmOverloads
    open fun eventEnd(eventName: String? = null, params: MutableMap<String, String>? = HashMap()) {
        val mutableParams = params ?: mutableMapOf()
        eventName?.let{mutableParams["name"]= eventName}
        activeSession?.let {
            it.execute("infinity/session/event/stop", mutableParams)
        }?: Log.analytics.warn("Cannot send event end since there is no active session")
    }

    /**
     * Inform Infinity about an error.
     *
     * @param params Map - Map of params you want to send as metadata of the error.
     */
    @JvmOverloads
    open fun fireError(params: MutableMap<String, String>? = HashMap()) {
        // With no active session the error is dropped without a log, unlike event().
        activeSession?.let {
            it.execute("infinity/session/error", params)
        }
    }

    /**
     * Inform Infinity about an error.
     *
     * @param code String - Code of your error.
     * @param msg String - Message of your error.
     * @param metadata String - Metadata related to the error.
     * @param duration Long - Duration of the session up to the moment the error happened.
     * @param params Map - Map of params you want to send as metadata of the error.
     */
    @JvmOverloads
    open fun fireError(
        code: String,
        msg: String,
        metadata: String = "",
        duration: Long = 0L,
        params: MutableMap<String, String>? = HashMap()
    ) {
        val mutableParams = params ?: mutableMapOf()
        mutableParams["errorCode"] = code
        mutableParams["errorMsg"] = msg
        // An empty metadata string adds no "errorMetadata" key.
        if (metadata.isNotEmpty()) mutableParams["errorMetadata"] = metadata
        // Zero or negative durations are left out; e.g. 0 adds no "duration" key.
        if (duration > 0L) mutableParams["duration"] = duration.toString()
        fireError(mutableParams)
    }

    /** Send stop request and mark the instance as stopped, */
    @JvmOverloads
    open fun stop(params: Map<String, String>? = mutableMapOf()) {
        val paramsToSend = params ?: mutableMapOf()
        // getAndSet(false) lets exactly one stop run per start; repeated or concurrent stop calls
        // after the first do nothing.
        if (isSessionStarted.getAndSet(false)) {
            activeSession?.let { localSession ->
                if (!localSession.isExpired) {
                    localSession.updateState(com.npaw.shared.core.sessions.Session.State.WILL_STOP)
                    stopJob = destroyScope.launch {
                        // A missing, zero or negative option falls back to 3000 ms; e.g. -5 gives
                        // 3000 and 1500 gives 1500.
                        val stopTimeout = analyticsOptions.appSessionStopTimeout?.takeIf {it > 0L} ?: 3000L
                        // A timeout yields null and is ignored, so the stop request is sent either
                        // way, after an ack or after stopTimeout.
                        withTimeoutOrNull(stopTimeout) {
                            waitForStopAck(localSession)
                        }
                        // The same callback is used for success and failure, so the session is
                        // destroyed whether or not the stop request gets through.
                        val executeCallback: () -> Unit = { localSession.destroy() }
                        localSession.stopBeats()
                        localSession.execute("infinity/session/stop", paramsToSend, executeCallback, executeCallback)
                    }
                } else {
                    // An expired session gets no stop request; it is only destroyed.
                    localSession.destroy()
                }
            }
        }
    }

    /** Waits until the requests queued before the stop are sent. */
    private suspend fun waitForStopAck(session: NqsSession) {
        while (session.pendingRequests > 0 && !session.isDestroyed) delay(50)
    }

    /** Waits until every session still alive is destroyed. */
    private suspend fun awaitSessionDestroyed() {
        while (synchronized(stillAliveSessions) { stillAliveSessions.any { !it.isDestroyed } }) delay(50)
    }

    /** Recover the session after going from background to foreground */
    private fun recoverSession(): Boolean {
        // The flag is reset first so that start() passes its getAndSet guard. That restart uses
        // start()'s empty default, which replaces lastStartParams.
        val isExpired = activeSession?.isExpired ?: false
        if (isExpired) {
            activeSession?.destroy()
            isSessionStarted.set(false)
            start()
        }
        return isExpired
    }

    /**
     * Destroys this Session instance.
     */
    fun destroy() {
        if (!destroying && !destroyed) {
            // destroying is set before the executor shuts down, so the expiration listener stops
            // scheduling restarts first.
            destroying = true
            Log.analytics.warn("Session instance destroyed through destroy()")

            // Tasks already queued still run after shutdown, which is why the restart task
            // re-checks the flags.
            restartExecutor.shutdown()

            stop()

            coreAnalytics.removeBackgroundDetectionListener(backgroundDetectionListener)

            destroyScope.launch {
                try {
                    // Waits at most 1 second; on timeout every still-alive session is destroyed
                    // anyway.
                    withTimeout(1_000L) {
                        awaitSessionDestroyed()
                    }
                } catch (e: TimeoutCancellationException) {
                    Log.analytics.error("Timeout while waiting for Session to be destroyed. Destroyed Session only.")
                }
                // This is the same lock as the activeSession setter, so the list cannot change
                // while it is being destroyed and cleared.
                synchronized(stillAliveSessions) {
                    stillAliveSessions.forEach { it.destroy() }
                    destroyed = true
                    stillAliveSessions.clear()
                }
            }.apply {
                // This runs whether the destroy job completes or fails. Cancelling the scope also
                // cancels a stop job that is still running in it.
                invokeOnCompletion {
                    clearOnSendRequestListener()
                    clearOnSessionExpiredListener()
                    clearOnSessionRestartedListener()
                    try {
                        destroyScope.cancel("Session instance destroyed through destroy()")
                    } catch (_: Exception) {
                    }
                }
            }
        }
    }
}

/** Why the session expired, as [NqsSession.getExpirationReason] tells. */
private val NqsSession.expirationReason get() = getExpirationReason()
