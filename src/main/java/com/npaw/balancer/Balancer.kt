package com.npaw.balancer

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import com.npaw.balancer.analytics.BalancerAdapter
import com.npaw.balancer.models.api.ApiInterface
import com.npaw.balancer.models.api.DynamicRules
import com.npaw.balancer.models.api.Settings
import com.npaw.balancer.models.api.SwitchingMethod
import com.npaw.balancer.models.stats.BalancerStats
import com.npaw.balancer.providers.CdnProviderFactory
import com.npaw.balancer.providers.P2pProviderFactory
import com.npaw.balancer.providers.ProviderFactory
import com.npaw.balancer.providers.ProviderLoader
import com.npaw.balancer.stats.BalancerOkHttpEventListener
import com.npaw.balancer.stats.BalancerStatsProvider
import com.npaw.balancer.stats.StatsCollector
import com.npaw.balancer.utils.CustomOptionsProcessor
import com.npaw.balancer.utils.extensions.Log.balancer
import com.npaw.balancer.utils.extensions.MOSHI
import com.npaw.balancer.utils.extensions.createBalancerApiOkHttpClient
import com.npaw.balancer.utils.extensions.isAudio
import com.npaw.balancer.utils.extensions.isManifest
import com.npaw.balancer.utils.extensions.isManifestSpecialDelimiters
import com.npaw.balancer.utils.extensions.isSubtitles
import com.npaw.balancer.utils.extensions.isVideo
import com.npaw.balancer.utils.network.CompositeEventListener
import com.npaw.shared.core.EventConsumer
import com.npaw.shared.core.HttpMethod
import com.npaw.shared.core.NpawCore
import com.npaw.shared.extensions.Log
import com.npaw.shared.extensions.Log as CoreLog
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.PatternSyntaxException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import kotlinx.coroutines.CoroutineDispatcher

class Balancer(
    val accountCode: String,
    override val options: BalancerOptions,
    val context: Context,
    okHttpClient: OkHttpClient = OkHttpClient(),
    userAgent: String,
    coreAnalytics: NpawCore,
    eventConsumer: EventConsumer,
    httpMethod: HttpMethod,
    private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    // Shared stats store passed to the adapter, the provider loader and the P2P provider factory
    internal val statsCollector: StatsCollector = StatsCollector(),
    private val npawEndpoint: String = if (options.isDev) {
        "https://stage-api.example/"
    } else {
        "https://api.example/"
    },
    private val balancerApiOkHttpClient: OkHttpClient = createBalancerApiOkHttpClient(
        okHttpClient,
        options.jwtAuthType,
        options.jwtToken,
        userAgent
    ),
    // Provider factories handed to the provider loader
    private val providerFactories: List<ProviderFactory> = buildList {
        // Check if P2P addon is available via reflection
        try {
            // This is a presence check only; a ClassNotFoundException means the P2P addon is not
            // on the classpath.
            Class.forName("com.npaw.p2p.P2PPluginInfo")
            add(
                P2pProviderFactory(
                    accountCode,
                    options,
                    context,
                    statsCollector,
                    coreAnalytics
                )
            )
            Log.balancer.debug("Adding P2P provider factory")
        } catch (e: ClassNotFoundException) {
            Log.balancer
                .debug("Skipping P2P provider factory creation because of missing P2P addon dependency")
        }
        
        Log.balancer.debug("Adding CDN provider factory")
        // The CDN factory is always added, after P2P when that exists.
        add(CdnProviderFactory(
            accountCode = accountCode,
            cdnOptions = options,
            coreAnalytics = coreAnalytics,
            balancerApiOkHttpClient = balancerApiOkHttpClient,
            npawEndpoint = npawEndpoint
        ))
    }
) : BalancerStatsProvider {

    companion object {
        const val PRODUCT_KEY = "balancer"
        const val PROFILE_NAME = "profileName"
        const val BUCKET_NAME = "bucketName"
        const val AS_ENABLED = "activeSwitching"
        const val LAST_USED_CDN = "lastUsedCDN"
        const val DECISION_FINISHED = "decisionFinished"
    }

    private val okHttpClientProvider = OkHttpClientProvider(okHttpClient)
    private val balancerAdapter = BalancerAdapter(
        this,
        eventConsumer,
        httpMethod,
        coreAnalytics,
        statsCollector
    )

    // Keep this equal to the "v" query parameter sent with settings requests.
    override val version = "7.3.25"
    
    // Manifest URLs of the current and previous API Settings reloads
    private var previousManifestUrlString: String? = null
    internal var currentManifestUrlString: String? = null
    internal var core: NpawCore = coreAnalytics
        private set
    
    // Scope for API Settings reloads and teardown work
    private val apiScope = CoroutineScope(
        SupervisorJob() + defaultDispatcher + BalancerApiScopeExceptionHandler(this)
    )

    // Per-manifest reload interval tracking - thread-safe
    // Tracks last successful API call timestamp per manifest URL
    // Only successful API calls are recorded
    // Automatically cleans up stale entries (older than decisionReloadIntervalPerManifestMilliseconds)
    // and respects maximum map size limit
    private val manifestCallTimestamps = ConcurrentHashMap<String, Long>()
    private val manifestCallTimestampsLock = Any() // Lock for map operations
    // This is the upper bound on tracked manifests; the oldest are evicted beyond it.
    private val maxManifestsInMap = 10

    var destroyed = false
        private set

    // Retrofit (sitting on OkHttp client) used for packaging API request and parsing responses
    internal val api = Retrofit.Builder()
        .client(balancerApiOkHttpClient)
        .baseUrl(npawEndpoint)
        .addConverterFactory(MoshiConverterFactory.create(MOSHI))
        .build()
        .create(ApiInterface::class.java)
    
    // API Settings StateFlow for temporary storage until reloaded on the next apiSettings response
    private val manifestSettingsState = MutableStateFlow(Settings())
    
    // This holds a default Settings() until the first successful response.
    override val currentSettings: Settings
        get() = manifestSettingsState.value

    override val stats: BalancerStats
        get() = statsCollector.stats

    private val providerLoader = ProviderLoader(
        accountCode = accountCode,
        options = options,
        context = context,
        providerFactories = providerFactories,
        statsCollector = statsCollector,
        coreAnalytics = coreAnalytics,
        okHttpClientProvider = okHttpClientProvider,
        defaultDispatcher = defaultDispatcher,
        ioDispatcher = ioDispatcher
    )

    // This init block must stay below api, apiScope, manifestSettingsState, manifestCallTimestamps
    // and providerLoader, because initializers run in declaration order and the reload it may
    // start reads all of them.
    init {
        // Make initial reload if needed
        if (options.forceDecisionCall) {
            // "/" is used as the manifest path for the forced initial decision call.
            reloadManifestApiSettings("/", SystemClock.elapsedRealtime())
        }
        
        // Starts update loop if needed
        if (options.updateTime > 0) {            
            // The first pass runs immediately but does nothing until a manifest URL has been seen.
            // The loop ends only when apiScope is cancelled in destroy().
            apiScope.launch {
                while (isActive) {
                    currentManifestUrlString?.let {
                        reloadManifestApiSettings(it, SystemClock.elapsedRealtime())
                    }
                    // updateTime is in seconds; for example, 30 waits 30 seconds between reloads.
                    delay(options.updateTime.toDuration(DurationUnit.SECONDS))
                }
            }
        }
    }

    val client: OkHttpClient
        get() = okHttpClientProvider.balancerClient

    // Callers that stored an earlier value of client keep the old wrapped client.
    fun setCustomOkHttpClient(okHttpClient: OkHttpClient) {
        okHttpClientProvider.okHttpClient = okHttpClient
    }
    
    private suspend fun fetchManifestApiSettings(manifestUrl: String): Settings = coroutineScope {
        
        Log.balancer.debug("Fetching API Settings (profile=${options.profileName}) for $manifestUrl")
        
        val deviceInfo =
            core.getCommonVariable("deviceAnalytics", "deviceString") as String?
        
        // Build query parameters
        val queryParams = listOfNotNull(
            options.bucketName?.let {"originCode" to it },
            options.isLive.let { "live" to it.toString() },
            options.userAgent?.let { "userAgent" to it },
            options.protocol?.let { "protocol" to it },
            options.token?.let { "token" to it },
            options.nva?.toString()?.let { "nva" to it },
            options.nvb?.toString()?.let { "nvb" to it },
            options.dynamicRules?.let { "dynamicRules" to MOSHI.adapter(DynamicRules::class.java).toJson(it) },
            options.authData?.let {
                "authData" to MOSHI.adapter(Map::class.java).toJson(it)
            },
            "extraData" to "true",
            "npawPluginInfo" to "true",
            "v" to "7.3.25",
            deviceInfo?.let { "deviceInfo" to it }
        ).toMap()

        // Move network call to IO dispatcher to avoid blocking Default dispatcher
        val result = withContext(ioDispatcher) {
            api.fetchSettingsFromApi(manifestUrl, queryParams)
        }

        Log.balancer.debug("Fetched API Settings (profile=${options.profileName}): $result")

        return@coroutineScope result
    }
    
    /**
     * Asynchronously reloads the config overriding api settings for [manifestUrl].
     *
     * This method launches the reload on [apiScope] and returns immediately — it never blocks
     * the calling thread. It guards before dispatching: if [manifestUrl] is the same as the
     * current manifest and the cached settings are still within the decision call wait time
     * and [options.updateTime] is 0, the reload is skipped entirely and no coroutine is launched.
     *
     * Use this method from the OkHttp interceptor thread and from any periodic/loop context
     * where you need a fire-and-forget reload that will not affect the call's HTTP result.
     *
     * The [currentManifestUrlString] and [previousManifestUrlString] are updated
     * synchronously before the coroutine is launched, so subsequent calls from the
     * same thread will already see the updated values.
     *
     * @param manifestUrl The manifest URL to fetch settings for.
     * @param startTime The [SystemClock.elapsedRealtime] tick at which the API call started.
     *
     * @see reloadBlockingManifestApiSettings To override the config parameters and block the
     * current thread until the API call replies. Only use if you are not on critical threads
     * like the main one.
     */
    private fun reloadManifestApiSettings(
        manifestUrl: String,
        startTime: Long,
    ) {
        // This must be computed before currentManifestUrlString is overwritten on the next lines.
        val wasCalledPreviously = manifestUrl == currentManifestUrlString
        previousManifestUrlString = currentManifestUrlString
        currentManifestUrlString = manifestUrl

        // Skipping only applies when updateTime is 0. With periodic updates every request
        // launches, and throttling is left to the per-manifest interval check.
        if (wasCalledPreviously
            && currentSettings.withinDecisionCallWaitTime
            && options.updateTime == 0L
        ) {
            Log.balancer
                .info { "Ignoring API Settings reload for $currentManifestUrlString due to same API Settings fetched ${currentSettings.durationSinceInitMilliseconds / 1000.0} seconds ago, with a wait time until next API Settings of ${currentSettings.cdnTimeoutSettings.decisionCallWaitTime / 1000.0} seconds" }
            return
        }

        // Failures inside this coroutine go to the apiScope handler and are only logged. The
        // previous settings stay in place and no timestamp is recorded, so the next reload is not
        // throttled.
        apiScope.launch {
            onReloadManifestApiSettings(manifestUrl, startTime)
        }
    }
    
    /**
     * *Blocking* method that reloads the config overriding api settings for [manifestUrl].
     *
     * This method reloads the config overriding cdn api settings for [manifestUrl], blocking
     * the execution of the current thread until [onReloadManifestApiSettings] is finished.
     *
     * Note that if the same stream is being loaded and the currentSettings are not outdated,
     * the reload is skipped.
     *
     * The metadata [currentManifestUrlString], [previousManifestUrlString] and [core] is updated.
     *
     * @param manifestUrl The manifest URL to fetch settings for.
     * @param startTime The [SystemClock.elapsedRealtime] tick at which the API call started.
     */
    private fun reloadBlockingManifestApiSettings(manifestUrl: String, startTime: Long) {
        // RISKY: This method blocks the calling thread. For SDK interceptor usage, this should
        // only run on background OkHttp threads where blocking API fetch is expected.
        // Main-thread calls risk ANR and must be blocked.

        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.balancer
                .warn("reloadBlockingManifestApiSettings called from main thread - this may cause ANR!")
            // The interceptor catches this and only logs, so on the main thread the manifest
            // proceeds with the existing settings.
            throw IllegalStateException("reloadBlockingManifestApiSettings must not run on main thread")
        }

        // Unlike the async path, exceptions from the fetch propagate to the caller here.
        runBlocking(Dispatchers.IO) {
            // Update current and previous URL strings
            previousManifestUrlString = currentManifestUrlString
            currentManifestUrlString = manifestUrl

            if (currentManifestUrlString == previousManifestUrlString
                && currentSettings.withinDecisionCallWaitTime
                && options.updateTime == 0L
            ) {
                Log.balancer
                    .info { "Ignoring API Settings reload for $currentManifestUrlString due to same API Settings fetched ${currentSettings.durationSinceInitMilliseconds / 1000.0} seconds ago, with a wait time until next API Settings of ${currentSettings.cdnTimeoutSettings.decisionCallWaitTime / 1000.0} seconds" }
                return@runBlocking
            }

            Log.balancer
                .debug("[SignedManifest] Processing decision on blocking scope.")

            onReloadManifestApiSettings(manifestUrl, startTime)
        }
    }

    /**
     * Method that reloads the config overriding api settings for [manifestUrl].
     *
     * This method reloads the config overriding cdn api settings for [manifestUrl].
     * Note that the reload is skipped if [manifestUrl] was successfully reloaded within
     * the decision reload interval.
     *
     * The analytics metadata in [core] and the stats are updated.
     *
     * @param manifestUrl The manifest URL to fetch settings for.
     * @param startTime The [SystemClock.elapsedRealtime] tick at which the API call started.
     */
    private suspend fun onReloadManifestApiSettings(manifestUrl: String, startTime: Long) {
        // The interval comes from the settings in effect before this fetch, not the ones about to
        // be loaded.
        val minimumInterval = currentSettings.decisionReloadIntervalPerManifestMilliseconds
        val lastSuccessfulApiCallTime = manifestCallTimestamps[manifestUrl]

        val timeSinceLastSuccessfulApiCall = lastSuccessfulApiCallTime?.let {
            startTime - it
        } ?: -1L

        // For example, a stamp of 10_000, a startTime of 14_000 and an interval of 5_000 give
        // 4_000 < 5_000, so the call is skipped. Manifests with no stamp are never skipped here.
        if (lastSuccessfulApiCallTime != null && timeSinceLastSuccessfulApiCall < minimumInterval) {
            Log.balancer
                .debug("[Decision] Skipping API call (decision) for $manifestUrl as it was successfully called ${timeSinceLastSuccessfulApiCall}ms ago (minimum reload interval: ${minimumInterval}ms)")
            return
        }

        // Reset decision state before loading a new settings payload
        core.registerCommonVariable(PRODUCT_KEY, DECISION_FINISHED, false)
        core.unregisterCommonVariable(PRODUCT_KEY, PROFILE_NAME)
        core.unregisterCommonVariable(PRODUCT_KEY, BUCKET_NAME)
        core.unregisterCommonVariable(PRODUCT_KEY, AS_ENABLED)

        // Fetch settings over network
        val newSettings = fetchManifestApiSettings(manifestUrl)

        // Options are changed by the response's custom options before the new settings are
        // published, so the bucketName registered below already reflects them.
        CustomOptionsProcessor.applyCustomOptionsToBalancerOptions(
            options,
            newSettings.customData.options
        )

        // Update settings state flow
        manifestSettingsState.value = newSettings

        // This only raises verbosity; nothing here lowers it again when a later response has debug
        // off.
        if (newSettings.debug == true) {
            CoreLog.level = CoreLog.Level.VERBOSE
        }

        // Update balancer information in analytics
        (newSettings
            .profile
            ?.takeUnless { it.isBlank() }
            ?: options.profileName)
            ?.let { core.registerCommonVariable(PRODUCT_KEY, PROFILE_NAME, it) }
        options.bucketName?.let {
            core.registerCommonVariable(PRODUCT_KEY, BUCKET_NAME, it)
        }
        // This is true when switching is on with at least one announced CDN, or when P2P is
        // enabled in the response.
        core.registerCommonVariable(
            PRODUCT_KEY,
            AS_ENABLED,
            (newSettings.activeSwitching != SwitchingMethod.NONE && newSettings.providersCdnList.isNotEmpty())
                    || newSettings.p2p?.enabled == true
        )
        core.registerCommonVariable(PRODUCT_KEY, DECISION_FINISHED, true)

        // Updates reload interval tracking
        val now = SystemClock.elapsedRealtime()
        // Entries at or before this tick are expired. For example, now = 100_000 and an interval
        // of 30_000 give 70_000, so an entry stamped 70_000 is removed and one stamped 70_001
        // stays.
        val minimumReloadTime = now - minimumInterval
        val removedManifests = mutableListOf<String>()

        // The lock makes expiry, eviction and insert one step against concurrent reloads; the map
        // alone only makes single operations atomic. The read in onReloadManifestApiSettings is
        // not locked.
        synchronized(manifestCallTimestampsLock) {
            // Remove stale entries
            val iterator = manifestCallTimestamps.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (entry.value <= minimumReloadTime) {
                    removedManifests.add(entry.key)
                    iterator.remove()
                }
            }

            // If map still exceeds limit after removing expired entries, remove oldest ones
            while (manifestCallTimestamps.size >= maxManifestsInMap) {
                val oldestManifest = manifestCallTimestamps.entries.minByOrNull { it.value }?.key
                    ?: break // Safety: should never be null
                manifestCallTimestamps.remove(oldestManifest)
                removedManifests.add(oldestManifest)
            }

            // The stamp is the completion time, not startTime, so the next throttle window is
            // measured from when the settings were applied.
            manifestCallTimestamps[manifestUrl] = now
        }

        for (manifest in removedManifests) {
            Log.balancer
                .verbose("[Decision] Removed $manifest from reload limit map due to expiration or size limit (decision)")
        }
        Log.balancer
            .verbose("[Decision] Added / updated $manifestUrl to reload limit map")

        statsCollector.responseUUID = newSettings.UUID
        statsCollector.activeSwitching = newSettings.activeSwitching
        statsCollector.cdnPriority = newSettings.providersCdnList.firstOrNull()?.name
        statsCollector.announcedCdns = newSettings.providersCdnList.size


        // Notify decision call delay to stats collector
        val decisionCallDelay = SystemClock.elapsedRealtime() - startTime
        statsCollector.onSucessfullApiResponse(decisionCallDelay)

        providerLoader.onManifestAPISettings(newSettings)
        providerFactories.forEach { it.onManifestApiSettings(newSettings, manifestUrl) }

        Log.balancer.debug("[Decision] Reloaded API Settings for $manifestUrl: $newSettings")
    }

    // OkHttp interceptor layer
    internal fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return try {
            interceptInternal(chain, request)
        } catch (cause: IOException) {
            throw cause
        } catch (cause: Throwable) {
            Log.balancer.error("Balancer interceptor error, falling back to direct request: ${cause.message}")
            chain.proceed(request)
        }
    }

    private fun interceptInternal(chain: Interceptor.Chain, request: Request): Response {
        if (destroyed) {
            return chain.proceed(request)
        }
        
        // Check if core balancing is enabled before proceeding
        if (!core.cdnBalancerEnabled) {
            if ((options.allowSpecialDelimitersInUrl
                        && (request.url.isManifestSpecialDelimiters()))
                || request.url.isManifest()
            ) {
                Log.balancer
                    .warn("Balancer disabled by config, skipping balance for manifest: ${request.url}")
            }
            return chain.proceed(request)
        }
        
        // Fetch and keep in sync with last manifest URL string settings (if needed)
        val url = request.url
        if ((options.allowSpecialDelimitersInUrl
                    && (url.isManifestSpecialDelimiters()))
            || url.isManifest()
        ) {
            // Check if the manifest must be signed through the API (blocking decision call)
            if (options.signManifestUsingApi) {
                try {
                    reloadBlockingManifestApiSettings(url.toString(), SystemClock.elapsedRealtime())
                } catch (exception: Throwable) {
                    Log.balancer.warn("Could not reload singed manifest.")
                }
            } else if (options.balanceManifests) {
                // Async if manifest balancing is enabled
                reloadManifestApiSettings(url.toString(), SystemClock.elapsedRealtime())
            } else {
                // Manifest balancing disabled: reload asynchronously and just parse the manifest
                reloadManifestApiSettings(url.toString(), SystemClock.elapsedRealtime())
                // Here the manifest bypasses the providers and goes out directly.
                val response = chain.proceed(request)
                // Try to parse the manifest body without failing the request.
                try {
                    // peekBody buffers a copy without consuming the body, so the caller can still
                    // read the full response.
                    val manifestContent = response.peekBody(Long.MAX_VALUE).string()
                    statsCollector.onNewManifest(manifestContent)
                    providerFactories.forEach { it.onManifestResponse(url.toString(), manifestContent) }
                } catch (cause: Throwable) {
                    Log.balancer.warn("Could not parse manifest content : $cause")
                }
                return response
            }
        }

        // Pick up any providerSettings updates that are done on the api settings reload
        val localSettings = currentSettings
        // A non-null forceP2pEnabled overrides whatever the settings say about P2P.
        val active = options.forceP2pEnabled ?: (localSettings.p2p?.enabled == true)
        
        // Bypass if active switching is disabled and P2P is not active
        if (localSettings.activeSwitching == SwitchingMethod.NONE
            && !active) {
            Log.balancer.verbose("Bypassed $url because active switching is disabled")
            return chain.proceed(request)
        }
        
        val isVideo = url.isVideo()
        val isAudio = url.isAudio() && options.balanceAudio
        val isSubtitles = url.isSubtitles() && options.balanceSubtitles
        // This passes only for manifest URLs, and only when balanceManifests is on.
        val isManifest = options.balanceManifests
                && ((options.allowSpecialDelimitersInUrl && url.isManifestSpecialDelimiters())
                || url.isManifest())

        // Bypass routing early unless the request matches one of the configured media types.
        if (!(isVideo || isAudio || isSubtitles || isManifest)) {
            return chain.proceed(request)
        }

        val blacklistRegexRules: List<String> = options.urlBlacklistRegex?.filterNotNull().orEmpty()
        if (blacklistRegexRules.isNotEmpty()) {
            val requestUrl = url.toString()
            for (regexRule in blacklistRegexRules) {
                try {
                    // matches() needs the whole URL to match, not a substring. Invalid patterns
                    // are skipped rather than failing the request.
                    if (regexRule.toRegex().matches(requestUrl)) {
                        Log.balancer
                            .warn("Bypassed $requestUrl due to urlBlacklistRegex match. Regex: $regexRule")
                        return chain.proceed(request)
                    }
                } catch (_: PatternSyntaxException) {
                    Log.balancer
                        .verbose("Ignoring invalid urlBlacklistRegex pattern: $regexRule")
                }
            }
        }

        val domainWhitelist = options.domainWhitelist?.filterNotNull().orEmpty()
        // Check for active CDNs
        val allowedHosts = localSettings.activeCdnHostSet + domainWhitelist
        val domainWhitelistRegex = options.domainWhitelistRegex?.filterNotNull().orEmpty()
        // Bypass routing if the requested host is not one of the currently active CDN hosts nor one of the whitelisted domains
        if (!active && (allowedHosts.isEmpty() || !allowedHosts.contains(url.host))) {
            val matchesWhitelistRegex = domainWhitelistRegex.any { pattern ->
                try {
                    // The regex must match the entire host.
                    pattern.toRegex().matches(url.host)
                } catch (_: PatternSyntaxException) {
                    Log.balancer.verbose("Ignoring invalid regex pattern: $pattern")
                    false
                }
            }

            if (!matchesWhitelistRegex) {
                Log.balancer
                    .warn("Bypassed $url because its host is not one of the currently active CDN hosts: ${localSettings.activeCdnHostSet}, nor one of the whitelisted domains $domainWhitelist, nor matches the whitelist regex patterns $domainWhitelistRegex")
                return chain.proceed(request)
            }
        }
        
        // Finally, attempt request using one of the providers
        Log.balancer.debug("Intercepted - " + request.url)
        return providerLoader.intercept(chain, localSettings)
    }

    fun destroy() {
        // Repeated calls are no-ops.
        if (destroyed) {
            return
        }

        Log.balancer.warn("CDN Balancer instance destroyed through destroy()")
        // The flag is set before cleanup, so the interceptor passes requests straight through at
        // once.
        destroyed = true

        apiScope.launch {
            // Clean up any resources needed (e.g., reset states if necessary)
            balancerAdapter.destroy()
            providerLoader.destroy()
            providerFactories.forEach { it.destroy() }

            statsCollector.shutdown()
        }.invokeOnCompletion {
            try {
                apiScope.cancel("CDN Balancer instance destroyed through destroy()")
            } catch (cause: Exception) {
                Log.balancer.error("CDN Balancer instance error on destroy(): $cause")
            }
        }
    }

    // This is an inner class so the interceptor can reach this Balancer's intercept and
    // providerFactories.
    inner class OkHttpClientProvider(
        initialClient: OkHttpClient,
    ) {
        var okHttpClient: OkHttpClient = initialClient
            set(value) {
                balancerClient = value
                field = value
            }

        var balancerClient: OkHttpClient = buildBalancerClient(initialClient)
            private set(value) {
                field = buildBalancerClient(value)
            }

        /**
         * The wrapper is always built from the plain client, so interceptors do not stack on
         * repeated sets. The client's own event listener is kept next to the balancer's.
         */
        private fun buildBalancerClient(client: OkHttpClient): OkHttpClient = client.newBuilder()
            .addInterceptor(Interceptor { chain -> this@Balancer.intercept(chain) })
            .eventListenerFactory(
                CompositeEventListener.Factory(
                    listOf(
                        client.eventListenerFactory,
                        BalancerOkHttpEventListener.Factory(providerFactories)
                    )
                )
            )
            .build()
                    
    }
}
