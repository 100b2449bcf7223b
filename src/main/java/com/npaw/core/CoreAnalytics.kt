/*
 * Turns pushed data into DataEvent objects and routes each one to the network sender, the offline
 * database store, or a discard branch, depending on its EventConsumer. One-off pushes go straight
 * through pushData. Periodic pushes are kept in a key-indexed map of timers; on each tick a timer
 * merges its registered parameter suppliers and sends the result. All asynchronous work shares one
 * coroutine scope. The session getter reuses the last generated session until it ends or the
 * fast-data token changes. destroy() stops timers, the service, the database and the scope, and
 * unregisters the lifecycle callback added at construction.
 */
package com.npaw.core

import android.app.Activity
import android.app.Application
import com.npaw.core.consumers.nqs.NqsAnalyticsService
import com.npaw.core.consumers.nqs.fastdata.FastDataService
import com.npaw.core.consumers.persistance.CoreSharedPreferences
import com.npaw.core.consumers.persistance.OfflineEventsController
import com.npaw.core.consumers.persistance.db.DataEventDatabaseRepository
import com.npaw.core.consumers.persistance.db.DatabaseHelper
import com.npaw.core.data.DataEvent
import com.npaw.core.listeners.background.BackgroundDetectionLifecycleCallback
import com.npaw.core.listeners.background.BackgroundDetectionListener
import com.npaw.core.options.CoreOptions
import com.npaw.core.params.CoreParams
import com.npaw.core.sessions.CoreSession
import com.npaw.core.util.Timer
import com.npaw.core.util.extensions.putAllIfAbsent
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.core.NpawCore
import com.npaw.shared.core.NpawCore.RequestParams
import com.npaw.shared.core.sessions.Session
import com.npaw.shared.extensions.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.future.future
import okhttp3.OkHttpClient

/**
 * Property initializers run top to bottom, so the declaration order below matters; for example
 * nqsService must exist before lastSession calls it.
 */
class CoreAnalytics(
    override val accountCode: String,
    userAgent: String,
    httpClient: OkHttpClient,
    coreOptions: CoreOptions,
    val application: Application,
    private val fastDataService: FastDataService,
    defaultDispatcher: CoroutineDispatcher = Dispatchers.Default
) : NpawCore {

    /**
     * Volatile so that timer ticks on other threads see the flag that destroy() sets; every tick
     * checks it before sending.
     */
    @Volatile
    private var isDestroyed = false

    private val backgroundDetectionListener = BackgroundDetectionLifecycleCallback()

    init {
        // Registered during construction; destroy() is the only place that unregisters it.
        application.registerActivityLifecycleCallbacks(backgroundDetectionListener)
    }

    /**
     * Read from the lifecycle callback on every access rather than cached here.
     */
    val currentActivity: Activity?
        get() = backgroundDetectionListener.currentActivity

    /**
     * The handler only logs the message of uncaught exceptions from launched coroutines, so they
     * are not passed to the thread's default handler.
     */
    private val coroutineScope = CoroutineScope(defaultDispatcher + CoroutineExceptionHandler { _, throwable ->
        Log.core.warn("Uncaught coroutine exception: ${throwable.message}")
    })

    /**
     * The flag is set to true only when cdnBalancer equals 1; a value of 0 or 2 turns it off, and
     * it stays at its initial true until a config arrives.
     */
    private val nqsService = NqsAnalyticsService(coroutineScope, fastDataService, httpClient, userAgent) { config ->
        _cdnBalancerEnabled = config.cdnBalancer == 1
    }

    // Fetching the last session from nqs service
    private var defaultFastDataConfig = fastDataService.defaultFastDataConfig
    /**
     * The fast-data config snapshot taken just above is what the session getter compares against
     * the live config to detect a token change.
     */
    private var lastSession = nqsService.generateNewSession()

    override val session: Session
        get() {
            // Prefers the last session while it is active, then while it is still in INIT; any
            // other state yields null.
            var res: CoreSession? = lastSession.takeIf { it.isActive } ?: lastSession.takeIf { it.state == Session.State.INIT }
            // A new session is made even for an active one if the token changed; e.g. snapshot
            // token A and live token B forces generateNewSession().
            if (defaultFastDataConfig.token != fastDataService.defaultFastDataConfig.token || res == null) {
                res = generateNewSession()
            }
            return res
        }

    /**
     * Refreshes the snapshot before generating, so the next getter call compares against the token
     * now in force.
     */
    internal fun generateNewSession(): CoreSession {
        defaultFastDataConfig = fastDataService.defaultFastDataConfig
        lastSession = nqsService.generateNewSession()
        return lastSession
    }

    // DB
    private val dbHelper = DatabaseHelper(application)
    /**
     * Shares the coroutine scope and nqsService and receives this instance; its repository uses
     * dbHelper, which destroy() closes.
     */
    internal val offlineEventsController =
        OfflineEventsController(accountCode, coroutineScope, DataEventDatabaseRepository(dbHelper), nqsService, this)

    /**
     * Outer key is productKey, inner key is variableKey.
     */
    private val commonVariables = ConcurrentHashMap<String, ConcurrentHashMap<String, Any>>()

    /**
     * One timer per key; re-registering a key destroys the old timer before creating a new one.
     */
    private val pushDataTimers = ConcurrentHashMap<String, PushDataTimer>()

    override val isEnabled: Boolean
        get() = coreParams.isEnabled

    private var _cdnBalancerEnabled = true

    override val cdnBalancerEnabled: Boolean
        get() = _cdnBalancerEnabled

    val coreSharedPreferences = CoreSharedPreferences(application)

    override val coreParams: CoreParams = CoreParams(coreOptions, coreSharedPreferences)

    override fun pushData(
        eventConsumer: EventConsumer?,
        service: String?,
        method: HttpMethod?,
        params: Map<*, *>?,
        session: Session,
        onSuccessCallback: (() -> Unit)?,
        onFailCallback: (() -> Unit)?
    ) {
        // All of service, method and data are required. If any is missing, `onFailCallback` is called,
        // whereas the periodic variant only logs.
        if (service != null && method != null && params != null) {
            // Null consumer defaults to NQS and null callbacks to no-ops, so handleData can always
            // invoke them.
            val finalConsumer = eventConsumer ?: EventConsumer.NQS
            val successCallback = onSuccessCallback ?: {}
            val failCallback = onFailCallback ?: {}
            // Drop null entries and turn keys and values into strings
            val stringData = params
                .filter { it.key != null && it.value != null }
                .mapKeys { it.key.toString() }
                .mapValues { it.value.toString() }
            // A timemark entry that parses as a Long sets the event time, e.g. "1500" gives 1500;
            // "abc" or no entry falls back to the current time. The entry stays in the data.
            val timemark = stringData["timemark"]?.toLongOrNull() ?: System.currentTimeMillis()
            handleData(
                finalConsumer,
                DataEvent(accountCode, service, stringData, session, timemark),
                method,
                successCallback,
                failCallback
            )
        } else {
            Log.core.warn(
                "PushData called with null parameters: service=${
                service?.let { "set" } ?: "null"}, method=${method?.let { "set" } ?: "null"}, data=${
                params?.let { "set" } ?: "null"}. Ignoring request."
            )
            // Invoked synchronously on the caller's thread.
            onFailCallback?.invoke()
        }
    }

    override fun pushPeriodicDataFromCallback(
        key: String?,
        eventConsumer: EventConsumer?,
        service: String?,
        intervalMS: Long?,
        method: HttpMethod?,
        requestParams: RequestParams?,
        session: Session,
        onSuccessCallback: (() -> Unit)?,
        onFailCallback: (() -> Unit)?
    ) {
        // Only eventConsumer may be null here; when any other argument is missing the request is
        // only logged and no fail callback runs.
        if (key != null && service != null && method != null && intervalMS != null && requestParams != null) {
            val finalConsumer = eventConsumer ?: EventConsumer.NQS
            val successCallback = onSuccessCallback ?: {}
            val failCallback = onFailCallback ?: {}
            // Intervals below one second are raised: 250 becomes 1000, while 5000 stays 5000.
            val interval = intervalMS.coerceAtLeast(1000L)

            // If the timer already exists, we do a reset with the new parameters, or create a new timer
            if (pushDataTimers.containsKey(key)) {
                // Replacing drops the parameters and callbacks of the old timer; only the ones
                // passed now remain.
                updatePushDataTimer(
                    key, finalConsumer, service, method, interval, requestParams, session, successCallback, failCallback
                )
            } else {
                createTimer(
                    key, finalConsumer, service, method, interval, requestParams, session, successCallback, failCallback
                )
            }
        } else {
            Log.core.warn(
                "Push Periodic Data called with null parameters: key=${
                key?.let { "set" } ?: "null"}, service=${service?.let { "set" } ?: "null"}, intervalMS=${
                intervalMS?.let { "set" } ?: "null"}, method=${method?.let { "set" } ?: "null"}, requestParams=${
                requestParams?.let { "set" } ?: "null"}. Ignoring request."
            )
        }
    }

    /**
     * A null or unknown key does nothing.
     */
    override fun unregisterPeriodicPush(key: String?) {
        if (key == null) {
            return
        }
        pushDataTimers[key]?.timer?.destroy()
        pushDataTimers.remove(key)
    }

    /* Private methods */

    private fun createTimer(
        key: String,
        consumer: EventConsumer,
        service: String,
        method: HttpMethod,
        intervalMS: Long,
        requestParams: RequestParams,
        dataSession: Session,
        successCallback: () -> Unit = {},
        failCallback: () -> Unit = {},
    ) {
        // Each tick, unless the instance was destroyed, merges the timer's parameter suppliers and
        // sends them through handleData; when the merge yields null the tick sends nothing.
        val timer = PushDataTimer(key, service, intervalMS)
        timer.timer.addTimerCallback(object : Timer.TimerEventListener {
            override fun onTimerEvent(delta: Long) {
                if (!isDestroyed) {
                    // Suppliers are invoked on every tick, so each send reads current values.
                    val data = combineRequestParamsData(timer.requestParams)
                    data?.let {
                        val timemark = data["timemark"]?.toLongOrNull() ?: System.currentTimeMillis()
                        // The callbacks loop over the timer's lists at tick time.
                        handleData(
                            consumer, DataEvent(accountCode, timer.service, data, dataSession, timemark),
                            method,
                            { timer.onSuccessCallback.forEach { callback -> callback() } },
                            { timer.onFailCallback.forEach { callback -> callback() } }
                        )
                    }
                }
            }
        })
        // Registered before start so the first tick already has parameters and callbacks.
        timer.registerPushDataRequestParams(requestParams, successCallback, failCallback)
        timer.timer.start()
        pushDataTimers[timer.key] = timer
    }

    private fun updatePushDataTimer(
        key: String,
        consumer: EventConsumer,
        service: String,
        method: HttpMethod,
        intervalMS: Long,
        requestParams: RequestParams,
        dataSession: Session,
        successCallback: () -> Unit = {},
        failCallback: () -> Unit = {},
    ) {
        // An update is a full replacement: the old timer is stopped and removed, then a new one is
        // created.
        unregisterPeriodicPush(key)
        createTimer(key, consumer, service, method, intervalMS, requestParams, dataSession, successCallback, failCallback)
    }

    // Keeps only String keys with String values; earlier params win on duplicate keys
    private fun combineRequestParamsData(requestParamsList: List<RequestParams>): Map<String, String>? = requestParamsList
            .mapNotNull { params ->
                (params.invoke() as? Map<*, *>)
                    ?.filterKeys { it is String }
                    ?.filterValues { it is String }
                    ?.mapKeys { it.key as String }
                    ?.mapValues { it.value as String }
            }
            .fold(mutableMapOf<String, String>()) { res, current ->
                res.putAllIfAbsent(current)
                // Example: [{a=1,b=2},{a=9,c=3}] gives {a=1,b=2,c=3}; a supplier result that is
                // not a Map is skipped, an Int value is dropped, and an empty result becomes null.
                res
            }.takeIf { it.isNotEmpty() }

    /**
     * The future completes with the count returned by sendOfflineEvents; once destroy() cancels
     * the scope, new futures fail with cancellation.
     */
    override fun sendAllOfflineEvents(): Future<Int> = coroutineScope.future { offlineEventsController.sendOfflineEvents() }
    /**
     * Completes with 0 without touching stored events.
     */
    override fun sendNoOfflineEvents(): Future<Int> = coroutineScope.future { 0 }

    private fun handleData(
        consumer: EventConsumer,
        event: DataEvent,
        method: HttpMethod,
        successCallback: () -> Unit,
        failCallback: () -> Unit
    ) {
        when (consumer) {
            EventConsumer.NQS -> nqsService.send(event, method, successCallback, failCallback)
            EventConsumer.OFFLINE -> offlineEventsController.store(event, successCallback, failCallback)
            // Discarded events report success, so callers treat them as delivered.
            EventConsumer.BLACK_HOLE -> { // ignore event
                Log.core.warn("Discarding event ${event.name} with data ${event.data}")
                successCallback()
            }
        }
    }

    /**
     * A null key returns null, the same as an absent variable.
     */
    override fun getCommonVariable(productKey: String?, variableKey: String?): Any? {
        if (productKey == null) {
            return null
        }
        if (variableKey == null) {
            return null
        }
        return commonVariables[productKey]?.let {
            it[variableKey]
        }
    }

    override fun registerCommonVariable(productKey: String?, variableKey: String?, value: Any?) {
        if (productKey == null) {
            return
        }
        if (variableKey == null) {
            return
        }
        if (value == null) {
            return
        }
        Log.core.verbose("RegisterCommonVariable productKey: $productKey variableKey: $variableKey value: $value")
        // Double-checked creation: the lock is taken only when the product map is missing, and the
        // map is read again inside it, so two threads cannot each install an inner map and lose a
        // write.
        var variables = commonVariables[productKey]
        if (variables == null) {
            synchronized(commonVariables) {
                variables = commonVariables[productKey]
                if (variables == null) {
                    variables = ConcurrentHashMap()
                    commonVariables[productKey] = variables!!
                }
            }
        }
        // Written outside the lock; the inner map is itself concurrent.
        variables!![variableKey] = value
    }

    override fun unregisterCommonVariable(productKey: String?, variableKey: String?) {
        if (productKey == null) {
            return
        }
        if (variableKey == null) {
            return
        }
        Log.core.verbose("UnregisterCommonVariable productKey: $productKey variableKey: $variableKey")
        // The inner map stays registered even when it becomes empty.
        commonVariables[productKey]?.let { it.remove(variableKey) }
    }

    fun addBackgroundDetectionListener(listener: BackgroundDetectionListener) {
        backgroundDetectionListener.addBackgroundDetectionListener(listener)
    }

    fun removeBackgroundDetectionListener(listener: BackgroundDetectionListener) {
        backgroundDetectionListener.removeBackgroundDetectionListener(listener)
    }

    override fun destroy() {
        Log.core.warn("CoreAnalytics instance destroyed through destroy()")
        isDestroyed = true
        // Each timer is destroyed before the map is cleared, so no stored timer keeps running.
        pushDataTimers.values.forEach { it.timer.destroy() }
        pushDataTimers.clear()
        nqsService.destroy()
        dbHelper.close()
        // Exceptions from cancel are swallowed so the unregister steps below still run.
        try {
            coroutineScope.cancel()
        } catch (e: Exception) {
        }
        application.unregisterActivityLifecycleCallbacks(backgroundDetectionListener)
        backgroundDetectionListener.destroy()
    }

    /* Auxiliary classes */
    inner class PushDataTimer(val key: String, val service: String, interval: Long) {
        /**
         * The interval passed in has already been raised to at least 1000 ms by
         * pushPeriodicDataFromCallback.
         */
        val timer = Timer(null, interval)

        private val _requestParams = mutableListOf<RequestParams>()
        /**
         * Read-only view of the same list, so later registrations show through it.
         */
        val requestParams: List<RequestParams> = _requestParams

        // Callbacks to call when the service call succeeds or fails
        private val _onSuccessCallback = mutableListOf<() -> Unit>()
        val onSuccessCallback: List<() -> Unit> = _onSuccessCallback
        private val _onFailCallback = mutableListOf<() -> Unit>()
        val onFailCallback: List<() -> Unit> = _onFailCallback

        /**
         * Null callbacks are skipped. createTimer is the only caller in this class, so each timer
         * created here receives exactly one registration.
         */
        fun registerPushDataRequestParams(requestParams: RequestParams, successCallback: (() -> Unit)?, failCallback: (() -> Unit)?) {
            _requestParams.add(requestParams)
            successCallback?.let { _onSuccessCallback.add(it) }
            failCallback?.let { _onFailCallback.add(it) }
        }
    }
}
