/*
 * Holds the SDK's one-time startup and the per-tag init bookkeeping. The initialize overloads all
 * reach doInitialize, which, under initializeLock, starts crash and ANR reporting, registers
 * dependencies once, starts the services and subscribes to network and process lifecycle events.
 * initializePublisher keeps one TagInitRequest per TagId in tagInitRequests. Each new request is
 * downloaded in a lazily started IO coroutine, and the result is stored through
 * processTagInitResult, which hands the queued callbacks over. getTagWhenReady reads the same map
 * and answers at once or queues through addOrDeliver. Every public API except initialize throws
 * via checkIfInitialized until didInitialize is set, so initialize must run first.
 */
package com.syritia.adplayer

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.os.SystemClock
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.analytics.AnalyticsProvider
import com.syritia.adplayer.analytics.SentryAnalyticsProvider
import com.syritia.adplayer.analytics.adserver.AdServerAnalyticsProvider
import com.syritia.adplayer.analytics.crashreporitng.AnrDetector
import com.syritia.adplayer.analytics.crashreporitng.AnrWatchDog
import com.syritia.adplayer.analytics.crashreporitng.CrashesStorageFactoryObject
import com.syritia.adplayer.analytics.crashreporitng.initCrashesHandler
import com.syritia.adplayer.analytics.initAnalyticsDataProvider
import com.syritia.adplayer.analytics.logger.LoggerAnalyticsProvider
import com.syritia.adplayer.analytics.logger.LoggerAnalyticsStorage
import com.syritia.adplayer.analytics.logger.RealtimeReporter
import com.syritia.adplayer.analytics.logger.RealtimeReporterType
import com.syritia.adplayer.analytics.logger.initRealtimeReporter
import com.syritia.adplayer.analytics.statistics.StatisticsCollector
import com.syritia.adplayer.config.StoredSdkConfigProviderObject
import com.syritia.adplayer.config.initSdkConfigProvider
import com.syritia.adplayer.debug.initDebugBridge
import com.syritia.adplayer.network.initNetworkManager
import com.syritia.adplayer.performance.PerformanceRecorder
import com.syritia.adplayer.placements.FloatingManager
import com.syritia.adplayer.placements.PlacementsManager
import com.syritia.adplayer.placements.PlacementsProvider
import com.syritia.adplayer.player.PlaybackManager
import com.syritia.adplayer.player.native_.NativeAdsPresenterFactory
import com.syritia.adplayer.player.native_.ima.NativePlayerAdsResolversFactory
import com.syritia.adplayer.storage.PersistentStorageFactory
import com.syritia.adplayer.storage.PersistentStorageFactoryObject
import com.syritia.adplayer.storage.initPersistentStorage
import com.syritia.adplayer.tags.AdPlayerPublisherConfiguration
import com.syritia.adplayer.tags.AdPlayerTag
import com.syritia.adplayer.tags.AdPlayerTagInitCallback
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayer.tags.PlayerViewProvider
import com.syritia.adplayer.tags.PublisherConfigurationBuilder
import com.syritia.adplayer.tags.TagInitCallbackBuilder
import com.syritia.adplayer.tags.TagInitData
import com.syritia.adplayer.tags.TagsProvider
import com.syritia.adplayer.tags.implicit.InternalAdPlayerClass
import com.syritia.adplayer.utils.ActivityTracker
import com.syritia.adplayer.utils.AdPlayerResult
import com.syritia.adplayer.utils.ApiLevelChecker
import com.syritia.adplayer.utils.ContextProvider
import com.syritia.adplayer.utils.DeviceInformationResolverObject
import com.syritia.adplayer.utils.SessionDataObject
import com.syritia.adplayer.utils.initDeviceInformationResolver
import com.syritia.adplayer.utils.initLocationProvider
import com.syritia.adplayer.utils.initSessionManager
import com.syritia.adplayer.web.PlayerDataProvider
import com.syritia.adplayermp.analytics.AnalyticsDataProvider
import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.config.UserConfig
import com.syritia.adplayermp.config.UserConfigBuilder
import com.syritia.adplayermp.debug.DebugBridge
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkManager
import com.syritia.adplayermp.network.NetworkProvider
import com.syritia.adplayermp.platform.Severity
import com.syritia.adplayermp.platform.developerMessage
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayermp.utils.PlayerResult
import com.syritia.adplayermp.utils.LocationProvider
import com.syritia.adplayermp.utils.SessionManager
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.getPublisherId
import com.syritia.adplayermp.getTagId
import com.syritia.adplayermp.di.DependencyInjection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object AdPlayer {
    const val version: String = "1.5.0"

    /**
     * Uses the class's simple name as the log tag for every log and developerMessage call here.
     */
    private val TAG: String = AdPlayer::class.simpleName.toString()

    /**
     * Set by initDependencies or testInit through getAndSet, so only the first caller runs the
     * registration block. Read by doInitialize to ignore repeated calls, by checkIfInitialized to
     * guard the public APIs, and by isTagInitiated.
     */
    private val didInitialize = AtomicBoolean(false)
    /**
     * The running monitors are kept here so that a later initializeAnrReporting can interrupt them
     * before replacing them.
     */
    private var anrDetector: AnrDetector? = null
    private var anrWatchDog: AnrWatchDog? = null

    /**
     * Reads the persisted SDK config straight from the storage and config objects rather than from
     * di, so it does not need initDependencies to have run. The crash handler is installed only
     * when sendCrashReports is set in that stored config.
     */
    private fun initializeCrashReporting(context: Context) {
        val sdkConfig = StoredSdkConfigProviderObject.getStoredConfig(
            PersistentStorageFactoryObject, context.applicationContext)
        if (sdkConfig.sendCrashReports) {
            initCrashesHandler(
                context.applicationContext,
                PersistentStorageFactoryObject,
                CrashesStorageFactoryObject,
                StoredSdkConfigProviderObject,
                SessionDataObject,
                DeviceInformationResolverObject.sdkVersionCode
            )
        }
    }

    /**
     * Two separate stored flags gate two separate monitors, so either, both or neither may run.
     * The detector also takes its sampling period in milliseconds from the same config.
     */
    private fun initializeAnrReporting(context: Context) {
        val sdkConfig = StoredSdkConfigProviderObject.getStoredConfig(
            PersistentStorageFactoryObject, context.applicationContext)

        // An existing detector is interrupted before a new one is created, so repeated calls leave
        // a single running detector rather than piling them up.
        if (sdkConfig.sendAnrReportsAd) {
            anrDetector?.interrupt()
            anrDetector = AnrDetector(context.applicationContext, sdkConfig.anrSamplingRateMilli)
            anrDetector?.start()

        }

        if (sdkConfig.sendAnrReportsAwd) {
            anrWatchDog?.interrupt()
            anrWatchDog = AnrWatchDog(context.applicationContext)
            anrWatchDog?.start()
        }
    }

    /**
     * The anonymous object registers itself in its init block and no reference to it is kept. Its
     * only effect is logging the new orientation on each configuration change; low-memory
     * callbacks are ignored.
     */
    private fun observeOrientation(context: Context) {
        object : ComponentCallbacks {
            init {
                context.registerComponentCallbacks(this)
            }

            override fun onConfigurationChanged(newConfig: Configuration) {
                log(TAG, "onConfigurationChanged: orientation = ${newConfig.orientation}")
            }

            override fun onLowMemory() {}
        }
    }

    /**
     * The order matters because later steps read from di what earlier steps set up. The context
     * and coroutine providers come first, and persistent storage comes before
     * LoggerAnalyticsStorage. The SdkConfigProvider reads at the analytics step follow
     * initSdkConfigProvider, and the di.get of Analytics follows Analytics.init.
     */
    private fun initDependencies(context: Context) {
       // getAndSet flips the flag before the first registration, so when two callers race, exactly
       // one of them runs the block and the other skips it entirely.
       if(!didInitialize.getAndSet(true)) {
            DependencyInjection.init()

            lock.lock.withLock {
                // Registered as a singleton under a null key; the factory lambda builds the
                // provider from the passed context.
                di.registerSingleton(ContextProvider::class, null) {
                    context.contextProvider()
                }
            }
            ApiLevelChecker.init()

            lock.lock.withLock {
                di.registerSingleton(CoroutineContextProvider::class, null) {
                    coroutineContextProvider()
                }
            }
            PersistentStorageFactory.init()
            context.applicationContext.initPersistentStorage()
            PerformanceRecorder.init()
            initDeviceInformationResolver()
            ActivityTracker.init(context.applicationContext)

            LoggerAnalyticsStorage.init(context.applicationContext,
                PersistentStorageFactoryObject,
                StoredSdkConfigProviderObject)

            initNetworkManager()

            NetworkProvider.init()

            initLocationProvider()
            initDebugBridge()
            initSdkConfigProvider()
            initAnalyticsDataProvider()

           initRealtimeReporter(RealtimeReporterType.CRASH)
           initRealtimeReporter(RealtimeReporterType.ANALYTICS)

           // The provider list is built in a fixed order. Sentry is added only if useSentry is
           // set, the logger is always added, the ad server provider only if sendTrackingEvents is
           // set, and the statistics collector always. For example, useSentry=false with
           // sendTrackingEvents=true yields [Logger, AdServer, StatisticsCollector].
           val analyticsProviders: MutableList<AnalyticsProvider> = mutableListOf()

           // config.value is read now, before doInitialize calls refreshConfig, so these two
           // choices follow the config as it stands at this point of startup.
           if (lock.lock.withLock { di.get(SdkConfigProvider::class) }.config.value.useSentry) {
               analyticsProviders.add(SentryAnalyticsProvider())
           }
           analyticsProviders.add(LoggerAnalyticsProvider())

           if (lock.lock.withLock { di.get(SdkConfigProvider::class) }.config.value.sendTrackingEvents) {
               analyticsProviders.add(AdServerAnalyticsProvider())
           }

           analyticsProviders.add(StatisticsCollector())
           Analytics.init(analyticsProviders)


            initSessionManager()

            // Analytics is fetched from di after Analytics.init registered it and
            // initSessionManager ran, then given the application context.
            lock.lock.withLock { di.get(Analytics::class) }.init(context.applicationContext)

            NativePlayerAdsResolversFactory.init()
            NativeAdsPresenterFactory.init()
            PlayerViewProvider.init()
            PlayerDataProvider.init()
            TagsProvider.init()
            PlacementsProvider.init()
            PlacementsManager.init()
            PlaybackManager.init()
            FloatingManager.init()

            // FloatingManager.init() is followed by a di lookup whose instance gets its own
            // init().
            lock.lock.withLock { di.get(FloatingManager::class) }.init()
        }
    }

    /**
     * A lighter startup: crash reporting and dependency registration only, without ANR monitors,
     * services or event subscriptions. Because initDependencies sets didInitialize, a later
     * doInitialize will return early with the repeat warning. Errors are logged and reported,
     * never rethrown.
     */
    internal fun initializeWithoutApp(context: Context) {
        initializeLock.withLock {
            try {
                initializeCrashReporting(context)
                initDependencies(context)
            } catch (tr: Throwable) {
                developerMessage(TAG, "initializeWithoutApp: failed to initialize AdPlayer", Severity.ERROR, tr)
                analytics?.onAnalyticsEvent(
                    AnalyticsEvent.Error("AdPlayerWithoutAppInitFailed", tr.message))
            }
        }
    }

    /**
     * Initializes AdPlayer.
     * @param userConfig user data provided by publisher
     */
    fun Application.initializeAdPlayer(userConfig: (UserConfigBuilder.() -> Unit)? = null) {
        // A UserConfig is built even when the lambda is null, so this path always passes a
        // non-null config, unlike initialize(context), which passes null.
        doInitialize(this, UserConfigBuilder().apply {
            userConfig?.invoke(this)
        }.build())
    }

    /**
     * Initializes AdPlayer.
     * @param userIdentifier optional user identifier provided by publisher
     */
    @Deprecated(message = "Use initialize(context, userConfig) instead",
        ReplaceWith(expression = "initialize(context, userConfig)",
            "com.syritia.adplayer.AdPlayer.initialize",
            "com.syritia.adplayermp.config.UserConfig"))
    @JvmStatic
    fun initialize(context: Context?, userIdentifier: String?) {
        // Java callers can pass null despite Kotlin typing, so a null context is rejected with an
        // explicit NullPointerException before any state is touched.
        if (context == null) {
            throw NullPointerException("${AdPlayer::class.simpleName} may not be initialized with null context!")
        }
        // Only the identifier is wrapped; the second UserConfig field is passed as null. With a
        // null identifier, no user config is applied at all.
        if(userIdentifier != null) {
            doInitialize(context, UserConfig(userIdentifier,null))
        } else {
            doInitialize(context, null)
        }
    }


    /**
     * Initializes AdPlayer.
     * @param userConfig user data provided by publisher
     */
    @JvmStatic
    fun initialize(context: Context?, userConfig: UserConfig?) {
        // Same null-context guard as the other Java-facing overloads.
        if (context == null) {
            throw NullPointerException("${AdPlayer::class.simpleName} may not be initialized with null context!")
        }
        doInitialize(context, userConfig)
    }

    /**
     * Initializes AdPlayer.
     */
    fun initialize(context: Context, userConfig: (UserConfigBuilder.() -> Unit)? = null) {
        // Same as the Application extension: the builder always produces a non-null UserConfig.
        doInitialize(context, UserConfigBuilder().apply {
            userConfig?.invoke(this)
        }.build())
    }

    /**
     * Initializes AdPlayer.
     */
    @JvmStatic
    fun initialize(context: Context?) {
        if (context == null) {
            throw NullPointerException("${AdPlayer::class.simpleName} may not be initialized with null context!")
        }
        doInitialize(context, null)
    }

    /**
     * The shared body of every initialize overload. It runs entirely under initializeLock, so it
     * cannot interleave with initializePublisher or initializeWithoutApp.
     */
    private fun doInitialize(context: Context, userConfig: UserConfig?) {
        initializeLock.withLock {
            // A second call, or a call after initializeWithoutApp or testInit, only emits a
            // warning and returns; the userConfig of that call is dropped.
            if (didInitialize.get()) {
                developerMessage(
                    TAG,
                    "initialize: calling initialize more than once. This call will be ignored.",
                    Severity.WARNING
                )
                return
            }

            log(TAG, "initialize: initializing AdPlayer with userConfig: $userConfig")

            try {
                // Used for the InitCompleted duration in milliseconds. For example, a start of 10
                // 000 and an end of 10 250 report 250.
                val startTime = SystemClock.elapsedRealtime()

                // Crash and ANR setup read stored config directly, so they run before
                // initDependencies builds the di graph.
                initializeCrashReporting(context.applicationContext)
                initializeAnrReporting(context.applicationContext)
                initDependencies(context.applicationContext)
                lock.lock.withLock { di.get(SessionManager::class) }.startSession()

                lock.lock.withLock { di.get(ActivityTracker::class) }.init()

                // init location provider
                lock.lock.withLock { di.get(LocationProvider::class) }.loadLastKnownLocation()

                // start observing net events
                lock.lock.withLock { di.get(NetworkManager::class) }.start()

                // init user config
                val sdkConfigProvider = lock.lock.withLock { di.get(SdkConfigProvider::class) }
                // The user config is applied before the debug bridge snapshot and before
                // refreshConfig, so both see it.
                userConfig?.let {
                    sdkConfigProvider.onUserConfig(it)
                }

                // pass the current config to the debug bridge
                lock.lock.withLock { di.get(DebugBridge::class) }
                    .onNewConfig(sdkConfigProvider.config.value.toString())

                // refresh config
                sdkConfigProvider.refreshConfig(lock.lock.withLock { di.get(AnalyticsDataProvider::class) })

                // The placement, playback and realtime reporter services start only after the
                // config refresh has been requested. The two reporters are distinct singletons
                // looked up by their type's diKey.
                lock.lock.withLock { di.get(PlacementsManager::class) }.start()
                lock.lock.withLock { di.get(PlaybackManager::class) }.start()
                val crashDiKey = RealtimeReporterType.CRASH.diKey
                lock.lock.withLock { di.get(RealtimeReporter::class, crashDiKey) }.start()
                val analyticsDiKey = RealtimeReporterType.ANALYTICS.diKey
                lock.lock.withLock { di.get(RealtimeReporter::class, analyticsDiKey) }.start()

                // Runs on the Default scope for the life of the process. The first emission only
                // resets isFirstNetworkChange and is logged, not reported. Later Connected and
                // NetworkLoss values send analytics events, and any other state is ignored.
                coroutineScope.launch{
                    networkManager.getNetworkStateFlow().collect {
                        if(isFirstNetworkChange) {
                            isFirstNetworkChange = false
                            log(TAG, "network state flow init network change: $it")
                        } else if (it == Connected) {
                            analytics?.onAnalyticsEvent(AnalyticsEvent.SdkNetworkAvailable())
                        } else if (it == NetworkLoss) {
                            analytics?.onAnalyticsEvent(AnalyticsEvent.SdkNetworkLoss())
                        }
                    }
                }

                observeOrientation(context)

                // Resumed is reported on each start and paused on each stop. The process lifecycle
                // is observed on the main dispatcher.
                coroutineScope.launch(Dispatchers.Main) {
                    // addObserver on the process lifecycle is called from the main dispatcher
                    // here, so the observer is attached asynchronously after doInitialize returns.
                    with(ProcessLifecycleOwner.get()) {
                        lifecycle.addObserver(LifecycleEventObserver { _, event ->
                            when (event) {
                                Lifecycle.Event.ON_START ->
                                    analytics?.onAnalyticsEvent(AnalyticsEvent.SdkAppResumed())
                                Lifecycle.Event.ON_STOP ->
                                    analytics?.onAnalyticsEvent(AnalyticsEvent.SdkAppPaused())
                                else -> Unit
                            }
                        })
                    }
                }

                // analytics is resolved lazily through getOrNull, so when no Analytics is
                // available the event is skipped rather than throwing.
                analytics?.onAnalyticsEvent(
                    AnalyticsEvent.InitCompleted(SystemClock.elapsedRealtime() - startTime))

                log(TAG, "initialize: initialized AdPlayer")

            } catch (tr: Throwable) {
                // Every Throwable from startup is logged and reported here and not rethrown. The
                // initialize overloads therefore throw only for a null context.
                developerMessage(TAG, "initialize: failed to initialize AdPlayer", Severity.ERROR, tr)
                analytics?.onAnalyticsEvent(AnalyticsEvent.Error("AdPlayerInitFailed", tr.message))
            }
        }

    }

    /**
     * Sets the flag and registers only the given CoroutineContextProvider, skipping the rest of
     * initDependencies. Later initialize calls are then ignored as repeats.
     */
    internal fun testInit(coroutineContextProvider: CoroutineContextProvider) {
        if (!didInitialize.getAndSet(true)) {
            DependencyInjection.init()
            lock.lock.withLock {
                di.registerSingleton(CoroutineContextProvider::class, null) {
                    coroutineContextProvider
                }
            }
        }
    }

    internal var lastLifecycleEvent: Lifecycle.Event? = null

    /**
     * SupervisorJob keeps one failed child from cancelling the others, such as the network
     * collector and the lifecycle registration.
     */
    private val coroutineScope: CoroutineScope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.Default)
    }

    /**
     * Tag download jobs launched by initializePublisher run here, on the IO dispatcher.
     */
    private val networkCoroutineScope: CoroutineScope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    /**
     * Computed once on first access. A missing binding or a throwing lookup gives null, and every
     * use of analytics in this object is null-safe.
     */
    private val analytics: Analytics? by lazy {
        lock.lock.withLock {
            try {
                di.getOrNull(Analytics::class, null)
            } catch (e: Throwable) {
                null
            }
        }
    }

    private val networkManager: NetworkManager by lazy {
        lock.lock.withLock { di.get(NetworkManager::class) }
    }

    /**
     * Starts initialization of the publisher's tags.
     * This method may be called with different publisher ids.
     * This method should be called after AdPlayer init.
     * @param publisherConfiguration the publisher configuration.
     * @param callback optional [AdPlayerTagInitCallback] callback
     */
    @JvmStatic
    @JvmOverloads
    fun initializePublisher(publisherConfiguration: AdPlayerPublisherConfiguration?,
                            callback: AdPlayerTagInitCallback? = null) {

        log(TAG, "initializePublisher() called with: publisherConfiguration = $publisherConfiguration")

        // Holding initializeLock serialises publisher setup against initialization and against
        // other initializePublisher calls, which keeps tagInitRequests updates here
        // single-threaded.
        initializeLock.withLock {
            checkIfInitialized()

            if(publisherConfiguration == null) {
                throw NullPointerException("${AdPlayer::class.simpleName}: unable to initialize null publisher!")
            }

            val recorder: PerformanceRecorder? = lock.lock.withLock {
                try {
                    di.getOrNull(PerformanceRecorder::class, null)
                } catch (e: Throwable) {
                    null
                }
            }
            recorder?.info("publisher initialize requested")

            // the first publisher id becomes the default one
            val existingDefaultPublisher = sessionManager.defaultPublisherId
            if (existingDefaultPublisher == null) {
                log(
                    TAG,
                    "initializePublisher: setting ${publisherConfiguration.publisherId} as default publisher"
                )

                // The raw publisher id string is converted through getPublisherId before being
                // stored on the session.
                sessionManager.defaultPublisherId = getPublisherId(publisherConfiguration.publisherId)
            }

            // Deduplicates by TagId. A tag already seen in any earlier call reuses its existing
            // request, whatever its status. Only unseen tags get a fresh request in New status, a
            // started performance trace, and an entry in tagInitRequests. For example, passing tag
            // "a" twice makes the second call reuse the first request.
            val initRequests = mutableListOf<TagInitRequest>()
            publisherConfiguration.tagsConfigurations.values.forEach {
                val existingInitRequest = tagInitRequests[getTagId(it.tagId)]
                if (existingInitRequest == null) {
                    val tagRecorder: PerformanceRecorder? = lock.lock.withLock {
                        try {
                            di.getOrNull(PerformanceRecorder::class, null)
                        } catch (e: Throwable) {
                            null
                        }
                    }
                    tagRecorder?.traceTag(getTagId(it.tagId))?.start()
                    val initRequest = TagInitRequest(initData = it.build(publisherConfiguration.publisherId))
                    tagInitRequests[getTagId(it.tagId)] = initRequest
                    initRequests.add(initRequest)
                } else
                    initRequests.add(existingInitRequest)
            }

            // Each request is answered according to its current status; only New requests trigger
            // a download.
            initRequests.forEach { initRequest ->
                when (val initRequestStatus = initRequest.status) {

                    is TagInitRequestStatus.Failure -> {
                        log(TAG, "initializePublisher: request for tag ${initRequest.initData.tagId} failed")
                        // The is-check doubles as the null check on the optional callback.
                        if (callback is AdPlayerTagInitCallback) {
                            callback.onError(initRequestStatus.error, initRequest.initData.tagId.value)
                        }
                    }

                    is TagInitRequestStatus.InProgress -> {
                        log(TAG, "initializePublisher: request for init of ${initRequest.initData.tagId} is already in progress")
                        if (callback is AdPlayerTagInitCallback) {
                            // addOrDeliver re-reads the status under requestsLock. A result that
                            // lands between the status read above and this call is therefore
                            // delivered directly rather than queued on an already-drained list.
                            addOrDeliver(initRequest, callback)
                        }
                    }

                    is TagInitRequestStatus.Success -> {
                        log(TAG, "initializePublisher: ${initRequest.initData.tagId} is already initialized")
                        if (callback is AdPlayerTagInitCallback) {
                            callback.onTagReady(initRequestStatus.tag)
                        }
                    }

                    is TagInitRequestStatus.New -> {
                        // The callback is queued before the job exists, so processTagInitResult
                        // will drain it with the result.
                        if(callback is AdPlayerTagInitCallback) {
                            requestsLock.withLock {
                                initRequest.callbacks.add(callback)
                            }
                        }

                        log(TAG, "initializePublisher: requesting tag ${initRequest.initData.tagId} from tags manager")

                        // determine and set new status of InProgress using the cancellable job;
                        // the job starts once it is set, so a quick result's status is not
                        // overwritten by it
                        val job = networkCoroutineScope.launch(start = CoroutineStart.LAZY) {
                                // On this path only the callback passed to this call receives the
                                // Internal error; the request's status is not changed here.
                                if (tagsProvider == null) {
                                    developerMessage(TAG,
                                        "initializePublisher: tags provider is null",
                                        Severity.ERROR)
                                    // we have a dependency initialization error
                                    if (callback is AdPlayerTagInitCallback) {
                                        callback.onError(
                                            AdPlayerError.Internal("Dependencies initialization error: ${TagsProvider::class.simpleName}"),
                                            initRequest.initData.tagId.value
                                        )
                                    }
                                    return@launch
                                }
                                // The result reaches tagResultCallback, which stores Success or
                                // Failure and notifies the callbacks queued on this request.
                                tagsProvider?.getOrDownloadTag(
                                    tagInitData = initRequest.initData,
                                    tagResultCallback = tagResultCallback(initRequest = initRequest)
                                )
                            }
                        initRequest.status = TagInitRequestStatus.InProgress(job)
                        job.start()
                    }
                }
            }
        }
    }

    /**
     * Throws UninitializedPropertyAccessException whenever didInitialize is still false. The
     * public tag APIs and reportLayoutChange call it first.
     */
    internal fun checkIfInitialized() {
        if (!didInitialize.get()) {
            throw UninitializedPropertyAccessException("Unable to access ${AdPlayer::class.simpleName} APIs before calling ${AdPlayer::class.simpleName}.initialize()!") // NOSONAR
        }
    }

    /**
     * DSL builder for [initializePublisher].
     * Starts initialization of AdPlayer for the given [id].
     * This method allows calling it multiple times (with different ids and configurations).
     * Defines configuration of AdPlayer which is needed in order to run the SDK properly.
     * @param id the id of the publisher.
     * @param configuration builder defining tags to be initialized and their corresponding placements.
     * @return The [TagInitCallbackBuilder], which can be used to define callbacks for initialization.
     */
    fun Application.initializeAdPlayerPublisher(id: String,
                                                configuration: PublisherConfigurationBuilder.() -> InternalAdPlayerClass): TagInitCallbackBuilder {
        // Delegates to the DSL initializePublisher; the receiver Application is not used.
        return initializePublisher(id, configuration)
    }


    /**
     * DSL builder for [initializePublisher].
     * This method allows calling it multiple times (with different ids and configurations),
     * Defines configuration of AdPlayer which is needed in order to run the SDK properly.
     * Starts initialization of AdPlayer for the given [id].
     * @param id the id of the publisher
     * @param configuration builder defining tags to be initialized and their corresponding placements.
     * @return The [TagInitCallbackBuilder], which can be used to define callbacks for initialization.
     */
    fun initializePublisher(id: String,
                            configuration: PublisherConfigurationBuilder.() -> InternalAdPlayerClass): TagInitCallbackBuilder {

        // The builder lambda's InternalAdPlayerClass return value is not used; the configuration
        // is taken from publisherBuilder.build(id).
        val publisherBuilder = PublisherConfigurationBuilder()
        publisherBuilder.configuration()

        // The callback reads tagReady and error only when it fires. Blocks set on the returned
        // builder therefore apply to results that arrive after they are set.
        val callbackBuilder = TagInitCallbackBuilder()
        val callback =  initializePublisherCallback(callbackBuilder)

        initializePublisher(publisherBuilder.build(id), callback)

        return callbackBuilder
    }

    /**
     * True once any request exists for the tag, whatever its status, including Failure. It is
     * always false before initialization.
     */
    internal fun isTagInitiated(tagId: TagId): Boolean {
        return didInitialize.get() && tagInitRequests.containsKey(tagId)
    }

    /**
     * Swaps in the final status and drains the queued callbacks in one requestsLock section. It
     * returns the drained list so the caller can invoke the callbacks outside the lock.
     */
    private fun processTagInitResult(initRequest: TagInitRequest,
                                     newStatus: TagInitRequestStatus): List<AdPlayerTagInitCallback> {
        log(TAG, "processTagInitResult() called with: initRequest = ${initRequest.initData.who}, newStatus = $newStatus, callbacks ${initRequest.callbacks.size}")
        val callbacks = mutableListOf<AdPlayerTagInitCallback>()
        requestsLock.withLock {
            initRequest.status = newStatus
            callbacks.addAll(initRequest.callbacks)
            initRequest.callbacks.clear()
        }
        return callbacks
    }

    /**
     * Queues [callback] on [initRequest] while its status is New or InProgress; otherwise answers
     * it with the recorded result, outside requestsLock.
     */
    private fun addOrDeliver(initRequest: TagInitRequest, callback: AdPlayerTagInitCallback) {
        val status = requestsLock.withLock {
            initRequest.status.also {
                // The check and the add share requestsLock with processTagInitResult's swap. A
                // callback is therefore either queued before the swap or sees the final status,
                // never both.
                if (it is TagInitRequestStatus.New || it is TagInitRequestStatus.InProgress) {
                    initRequest.callbacks.add(callback)
                }
            }
        }
        when (status) {
            is TagInitRequestStatus.Success -> callback.onTagReady(status.tag)
            is TagInitRequestStatus.Failure -> callback.onError(status.error, initRequest.initData.tagId.value)
            else -> Unit
        }
    }

    private var isFirstRun = true
    /**
     * Reentrant, so the same thread may take it again; it guards doInitialize,
     * initializeWithoutApp and initializePublisher.
     */
    private val initializeLock = ReentrantLock()
    /**
     * Lets the network collector skip reporting the flow's first emission.
     */
    private var isFirstNetworkChange = true

    /**
     * Resolved once; stays null when TagsProvider is not available in di, which the download job
     * checks.
     */
    private val tagsProvider: TagsProvider? by lazy {
        lock.lock.withLock {
            try {
                di.getOrNull(TagsProvider::class, null)
            } catch (e: Throwable) {
                null
            }
        }
    }

    private val sessionManager: SessionManager by lazy {
        lock.lock.withLock { di.get(SessionManager::class) }
    }

    /**
     * Keyed by TagId in insertion order. No code here removes entries, so a tag that failed keeps
     * its Failure status for later calls.
     */
    private val tagInitRequests = LinkedHashMap<TagId, TagInitRequest>()

    /**
     * Guards each request's status transitions and callbacks list. It is separate from
     * initializeLock so download results and getTagWhenReady do not wait on publisher setup.
     */
    private val requestsLock = ReentrantLock()

    /**
     * Lets the SDK know that the layout of the host has changed.
     */
    @JvmStatic
    fun reportLayoutChange() {
        log(TAG, "reportLayoutChange() called")
        checkIfInitialized()
        // Forwards to the PlacementsManager fetched lazily from di.
        placementsManager.onLayoutChanged()
    }

    private val placementsManager: PlacementsManager by lazy {
        lock.lock.withLock { di.get(PlacementsManager::class) }
    }

    /**
     * status and callbacks are mutable and shared between threads; changes to them go through
     * requestsLock where processTagInitResult and addOrDeliver handle them.
     */
    private data class TagInitRequest(val initData: TagInitData,
                                      var status: TagInitRequestStatus = TagInitRequestStatus.New(),
                                      val callbacks: MutableList<AdPlayerTagInitCallback> = mutableListOf())

    /**
     * A request moves from New to InProgress, holding its download job, and then to Success or
     * Failure.
     */
    private sealed class TagInitRequestStatus {
        /**
         * New is a plain class, not an object, so each request gets its own instance; callers test
         * it only with is-checks.
         */
        class New : TagInitRequestStatus()
        data class InProgress(val job: Job) : TagInitRequestStatus()
        data class Success(val tag: AdPlayerTag) : TagInitRequestStatus()
        data class Failure(val error: AdPlayerError) : TagInitRequestStatus()
    }

    /**
     * Delivers the tag with the given [tagId] to [callback] once its initialization has finished.
     * @param tagId - id of a tag added to a publisher passed to [initializePublisher].
     * @param callback - [AdPlayerTagInitCallback] instance that will handle result.
     * If [tagId] is null, onError is called with [AdPlayerError.InvalidInput].
     * If the tag was never requested, onError is called with [AdPlayerError.Uninitialized].
     */
    @JvmStatic
    fun getTagWhenReady(tagId: String?, callback: AdPlayerTagInitCallback?) {
        log(TAG, "getTagWhenReady() called with: tagId = $tagId, callback = $callback")
        // Throws before initialization, even for a null tagId.
        checkIfInitialized()
        if (tagId == null) {
            developerMessage(TAG, "getTagWhenReady: unable to get null tag", Severity.ERROR)
            callback?.onError(AdPlayerError.InvalidInput("Unable to get null tag"), null)
            return
        }
        // We only record API call if we have a callback, since callback presence is required in order for
        // us to report a tag if it is available
        callback?.let {
            analytics?.onAnalyticsEvent(AnalyticsEvent.ApiCall("getTagWhenReady"))
        } ?: run {
            developerMessage(TAG, "getTagWhenReady: unable to return a tag if no callback is provided", Severity.WARNING)
            analytics?.onAnalyticsEvent(
                AnalyticsEvent.Misuse("getTagWhenReady",
                    "nullCallback", mapOf(Pair("tagId", tagId))))
        }

        // The map and status are read without initializeLock or requestsLock. The New and
        // InProgress branches go through addOrDeliver, which re-reads the status under
        // requestsLock.
        var previousRequest = tagInitRequests[getTagId(tagId)]
        val previousRequestResult = when (previousRequest) {
            is TagInitRequest -> {
                previousRequest.status
            }
            else -> null
        }
        when (previousRequestResult) {
            is TagInitRequestStatus.Failure -> {
                // Failure is answered from the stored error, using the caller's tagId string.
                callback?.onError(previousRequestResult.error, tagId)
            }
            is TagInitRequestStatus.InProgress -> {
                if (callback is AdPlayerTagInitCallback) {
                    addOrDeliver(previousRequest!!, callback)
                }
            }
            is TagInitRequestStatus.New -> {
                if (callback is AdPlayerTagInitCallback) {
                    addOrDeliver(previousRequest!!, callback)
                }
            }
            is TagInitRequestStatus.Success -> {
                if (callback is AdPlayerTagInitCallback) {
                    callback.onTagReady(previousRequestResult.tag)
                }
            }
            // No request exists, meaning the tag was never passed to initializePublisher, so the
            // caller gets an Uninitialized error.
            null -> {
                if (callback is AdPlayerTagInitCallback) {
                    callback.onError(AdPlayerError.Uninitialized(
                        "${AdPlayerTag::class.simpleName} with ID $tagId is not initialized! Please call AdPlayer.initPublisher() after adding this tag to its' publisher."), tagId)
                }
            }
        }
    }

    /**
     * Records the end of a tag's download on its request and answers the callbacks waiting on it.
     */
    private fun tagResultCallback(initRequest: TagInitRequest): (PlayerResult<PlayerTag, AdPlayerError>) -> Unit = { result ->
        when (result) {
            is PlayerResult.Success -> processTagInitResult(initRequest, TagInitRequestStatus.Success(result.value))
                .forEach { it.onTagReady(result.value) }
            is PlayerResult.Failure -> processTagInitResult(initRequest, TagInitRequestStatus.Failure(result.error))
                .forEach { it.onError(result.error, initRequest.initData.tagId.value) }
        }
    }

    /**
     * The callback of a DSL [initializePublisher] call: it runs the blocks set on [callbackBuilder].
     */
    private fun initializePublisherCallback(callbackBuilder: TagInitCallbackBuilder) = object : AdPlayerTagInitCallback {
        // The block is looked up at call time; if none has been set, the result is dropped.
        override fun onTagReady(tag: AdPlayerTag) {
            callbackBuilder.tagReady?.invoke(tag)
        }

        override fun onError(error: AdPlayerError, tagId: String?) {
            callbackBuilder.error?.invoke(error, tagId)
        }
    }

    /**
     * Resumes the suspended [getTagWhenReady] with the tag or the error.
     */
    private fun tagWhenReadyCallback(continuation: Continuation<AdPlayerResult<AdPlayerTag, AdPlayerError>>) =
        object : AdPlayerTagInitCallback {
            // A suspendCoroutine continuation may be resumed only once, so this callback must be
            // answered a single time.
            override fun onTagReady(tag: AdPlayerTag) {
                continuation.resume(PlayerResult.success(tag))
            }

            // Errors are returned as a failed result rather than thrown into the suspended caller.
            override fun onError(error: AdPlayerError, tagId: String?) {
                continuation.resume(PlayerResult.failure(error))
            }
        }

    /**
     * Suspended variant of [AdPlayer.getTagWhenReady] - result of the callback will be returned instead.
     * @param tagId identifier of the tag
     */
    suspend fun getTagWhenReady(tagId: String?): AdPlayerResult<AdPlayerTag, AdPlayerError> =
        suspendCoroutine { continuation ->
            getTagWhenReady(tagId, tagWhenReadyCallback(continuation))
        }

}
