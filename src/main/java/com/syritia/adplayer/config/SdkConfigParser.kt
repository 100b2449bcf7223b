/*
 * Turns SDK configuration JSON into an SdkConfig, taking every value the JSON does not provide
 * from the built-in DEFAULT instance. The string overload of parse turns the text into a
 * JSONObject and passes it to the object overload. That overload wraps it in a SafeJsonObject and
 * reads each field by its key constant, passing the matching DEFAULT field as the fallback.
 * Failures are logged and, when an Analytics instance can be fetched from the shared DI container
 * under the shared lock, also sent as an analytics Error event. A failure of the whole document
 * yields null, while per-value failures reach a callback that reports the failing key.
 */
package com.syritia.adplayer.config

import com.syritia.adplayer.analytics.Analytics
import com.syritia.adplayer.analytics.AnalyticsEvent
import com.syritia.adplayer.analytics.AnalyticsEventType
import com.syritia.adplayermp.config.SdkConfig
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import kotlin.collections.listOf
import kotlin.collections.mapOf

/**
 * Stateless singleton: both parse overloads depend only on their argument, DEFAULT and the shared
 * DI container, so repeated calls on the same input build equal configs.
 */
object SdkConfigParser {

    /**
     * JSON key names for the config document. Only the string values on the right matter to the
     * server payload, so renaming a constant is harmless but changing its value makes the matching
     * field fall back to DEFAULT.
     */
    private const val CONFIG_DOWNLOAD_RETRIES = "configDownloadRetries"
    private const val CONFIG_DOWNLOAD_RETRY_BASE_MILLI = "configDownloadRetryBaseMilli"
    private const val PLAYER_SCRIPT_DOWNLOAD_RETRIES = "playerScriptDownloadRetries"
    private const val PLAYER_SCRIPT_DOWNLOAD_RETRY_BASE_MILLI = "playerScriptDownloadRetryBaseMilli"
    private const val NETWORK_CONNECTION_TIMEOUT_MILLI = "networkConnectionTimeoutMilli"
    private const val NETWORK_READ_TIMEOUT_MILLI = "networkReadTimeoutMilli"
    private const val USE_SENTRY = "useSentry"
    /**
     * The constant name differs from its key: the JSON field read here is "serverTimeUTC".
     */
    private const val SERVER_TIME_UTC_EPOCH = "serverTimeUTC"
    private const val PLAYER_VIEW_RETENTION_TIME_MILLI = "playerViewRetentionTimeMilli"
    private const val MAX_NUM_OF_PLACEMENTS_PER_TAG = "maxNumOfPlacementsPerTag"
    private const val ENABLE_PLAYLIST = "enablePlaylist"
    private const val CACHE_TAG_SCRIPTS = "cacheTagScripts"
    private const val PLAY_PAUSE_VIEWABILITY_PERCENT = "playPauseViewabilityPercent"
    private const val PLAYER_PROGRESS_SAMPLING_INTERVAL_MILLI = "playerProgressSamplingIntervalMilli"
    private const val UI_UPDATES_THROTTLE_MILLI = "uiUpdatesThrottleMilli"
    private const val REPORT_LOCATION = "reportLocation"
    private const val LOCATION_EXPIRATION_TIME_MILLI = "locationExpirationTimeMilli"
    private const val ANALYTICS_REPORT_EVENTS = "analyticsReportEvents"
    private const val ANALYTICS_URL = "analyticsUrl"
    private const val ANALYTICS_RETRIES = "analyticsRetries"
    private const val ANALYTICS_SCHEDULE = "analyticsSchedule"
    private const val ANALYTICS_MAX_BATCH = "analyticsMaxBatchSize"
    private const val ANALYTICS_BATCH_FORMAT = "analyticsBatchFormat"
    /**
     * The only non-private format constant, so other code can compare analyticsBatchFormat against
     * it; the parser itself never reads it.
     */
    const val ANALYTICS_BATCH_FORMAT_JSON = "json"
    /**
     * Used only as the default batch format in DEFAULT. A server value of any other string is
     * passed through unchecked, because getString does no validation here.
     */
    private const val ANALYTICS_BATCH_FORMAT_ELASTIC = "elastic"
    private const val ANALYTICS_SEND_REALTIME_AFTER_SEC = "analyticsSendRealtimeAfterSec"
    private const val SCHEDULE_REQUIRE_CHARGER = "scheduleRequireCharger"
    private const val SCHEDULE_ALLOW_METERED = "scheduleAllowMetered"
    private const val AD_SERVER_TRACKING_URL = "adServerTrackingUrl"
    private const val AD_SERVER_TRACKING_RETRIES = "adServerTrackingRetries"
    private const val DEFAULT_FLOATING_SIZE = "defaultFloatingSize"
    private const val FLOATING_CLOSE_BUTTON_SIZE = "floatingCloseButtonSize"
    private const val FLOATING_CLOSE_BUTTON_MARGIN_FROM_PLAYER = "floatingCloseButtonMarginFromPlayer"
    private const val FLOATING_CLOSE_BUTTON_MARGIN_FROM_SIDE = "floatingCloseButtonMarginFromSide"
    private const val FLOATING_CLOSE_BUTTON_EXTRA_AREA = "floatingCloseButtonExtraArea"
    /**
     * The constant name differs from its key: the JSON key is
     * "placementsExpandAnimationTimeMilli", matching the SdkConfig field rather than this
     * constant.
     */
    private const val PLACEMENT_EXPANSION_ANIMATION_DURATION = "placementsExpandAnimationTimeMilli"
    private const val SEND_CRASH_REPORTS = "sendCrashReports"
    private const val CRASH_REPORT_URL = "crashReportUrl"
    private const val CRASH_REPORT_RETRIES = "crashReportRetries"
    private const val CRASH_REPORT_EVENTS = "crashReportEvents"
    private const val CRASH_REPORT_SEND_REALTIME_AFTER_SEC = "crashReportSendRealtimeAfterSec"
    private const val SEND_SESSION_FOR_CRASH = "sendSessionForCrash"
    private const val SEND_ANR_REPORTS_AD = "sendAnrReportsAd"
    private const val SEND_ANR_REPORTS_AWD = "sendAnrReportsAwd"
    private const val ANR_SAMPLING_RATE_MILLI = "anrSamplingRateMilli"
    private const val SEND_TRACKING_EVENTS = "sendTrackingEvents"
    private const val MAX_EXCEPTIONS_TO_STORE = "maxExceptionsToStore"
    private const val MAX_LOGS_TO_STORE = "maxLogsToStore"
    private const val USE_FULLSCREEN_FRAGMENT = "useFullscreenFragment"
    private const val ENABLE_TRANSITION_ANIMATION = "enableTransitionAnimation"
    private const val TRANSITION_ANIMATION_DURATION_MILLI = "transitionAnimationDurationMilli"
    private const val OVERRIDE_VIEWABILITY_PERCENT_WHEN_STICK_TO_TOP_OR_BOTTOM = "overrideViewabilityPercentWhenStickToTopOrBottom"
    private const val PLAYLIST_DATA_DOWNLOAD_URL = "playlistDataDownloadUrl"
    private const val PLAYLIST_DOWNLOAD_RETRIES = "playlistDownloadRetries"
    private const val ENABLE_FULLSCREEN = "enableFullscreen"
    private const val ENABLE_FLOATING = "enableFloating"
    private const val ALLOW_FLOATING_ABOVE_DEFAULT = "allowFloatingAboveDefault"
    private const val ENABLE_SPLIT = "enableSplit"

    /**
     * simpleName is nullable, and toString() turns a null into the text "null"; for this named
     * object it yields "SdkConfigParser".
     */
    private val TAG: String = SdkConfigParser::class.simpleName.toString()
    /**
     * Fallback for every field, used per key by parse(JSONObject). Durations come from TimeUnit,
     * e.g. SECONDS.toMillis(30) = 30000 ms for both network timeouts, MINUTES.toMillis(5) = 300000
     * ms view retention, and HOURS.toSeconds(24).toInt() = 86400 s before realtime sending.
     * analyticsReportEvents stores SESSION_END.ordinal, so reordering the AnalyticsEventType enum
     * changes which event this default selects. Server-supplied lists are plain ints read the same
     * way.
     */
    internal val DEFAULT: SdkConfig = SdkConfig(
        serverTimeUTC = "not-set",
        networkConnectionTimeoutMilli = TimeUnit.SECONDS.toMillis(30),
        networkReadTimeoutMilli = TimeUnit.SECONDS.toMillis(30),
        playerScriptDownloadRetryBaseMilli = TimeUnit.SECONDS.toMillis(1),
        playerScriptDownloadRetries = 5,
        configDownloadRetryBaseMilli = TimeUnit.SECONDS.toMillis(5),
        configDownloadRetries = 10,
        useSentry = false,
        playerViewRetentionTimeMilli = TimeUnit.MINUTES.toMillis(5),
        maxNumOfPlacementsPerTag = 1000,
        enablePlaylist = false,
        cacheTagScripts = false,
        playPauseViewabilityPercent = 50,
        playerProgressSamplingIntervalMilli = 500L,
        uiUpdatesThrottleMilli = 10L,
        reportLocation = false,
        locationExpirationTimeMilli = TimeUnit.MINUTES.toMillis(10),
        analyticsReportEvents = listOf(
            AnalyticsEventType.SESSION_END.ordinal
        ),
        analyticsUrl = "https://listener.logz.io:8071?token=YOUR_LOGZIO_TOKEN".onFixedHost(),
        analyticsRetries = 3,
        analyticsSchedule = false,
        analyticsMaxBatchSize = 200,
        analyticsBatchFormat = ANALYTICS_BATCH_FORMAT_ELASTIC,
        analyticsSendRealtimeAfterSec = TimeUnit.HOURS.toSeconds(24).toInt(),
        scheduleRequireCharger = true,
        scheduleAllowMetered = false,
        adServerTrackingUrl = "https://track1.sdk-backend.example/track".onFixedHost(),
        adServerTrackingRetries = 3,
        defaultFloatingSize = 0.5f,
        floatingCloseButtonSize = 25,
        floatingCloseButtonMarginFromPlayer = 5,
        floatingCloseButtonMarginFromSide = 5,
        floatingCloseButtonExtraArea = 20,
        placementsExpandAnimationTimeMilli = 500,
        sendCrashReports = true,
        crashReportRetries = 5,
        crashReportUrl = "https://listener.logz.io:8071?token=YOUR_LOGZIO_TOKEN".onFixedHost(),
        crashReportEvents = listOf(0, 1, 2, 3, 4, 5),
        crashReportSendRealtimeAfterSec = TimeUnit.HOURS.toSeconds(24).toInt(),
        sendSessionForCrash = true,
        sendAnrReportsAd = false,
        sendAnrReportsAwd = false,
        anrSamplingRateMilli = 1000L,
        sendTrackingEvents = true,
        maxExceptionsToStore = 100,
        maxLogsToStore = 2000,
        useFullscreenFragment = false,
        enableTransitionAnimation = true,
        transitionAnimationDurationMilli = 500L,
        overrideViewabilityPercentWhenStickToTopOrBottom = true,
        playlistDataDownloadUrl = "https://cms.sdk-backend.example/backend/get?cmsType=playlist".onFixedHost(),
        playlistDownloadRetries = 5,
        enableFullscreen = true,
        enableFloating = true,
        allowFloatingAboveDefault = true,
        enableSplit = false,
    )

    /**
     * Returns null both when json is null and when anything thrown during parsing is caught;
     * otherwise it returns the fully populated config built by parse(JSONObject).
     */
    fun parse(json: String?): SdkConfig? {
        // Logs the whole raw document before parsing, so the log shows exactly what the server
        // sent even when parsing then fails.
        log(TAG, "parse() called with: json = $json")
        return try {
            // A null json skips the block entirely, so the let yields null without logging a
            // failure or sending an event.
            json?.let {
                // JSONObject(json) throws on text that is not a JSON object, e.g. "[]" or "abc".
                // That exception lands in the catch below and the method returns null.
                val parsed = parse(JSONObject(json))
                log(TAG, "parse: parsed=$parsed")
                parsed
            }
        }catch (t: Throwable){
            // Catches Throwable, not only JSON exceptions, so anything escaping parse(JSONObject)
            // also becomes a null result instead of propagating to the caller.
            log(TAG, "parse: failed to parse sdk config: ${t.message}")
            // The DI lookup runs while holding the shared DI lock, the same pattern used in the
            // per-value callback below.
            lock.lock()
            var providable: DiProvidable? = null
            try {
                // A missing Analytics registration or a failing lookup leaves providable null, so
                // the error is only logged.
                providable = di.getOrNull(Analytics::class, null)
            }catch (ignore: Throwable){
            }
            // The inner catch swallows every Throwable from the lookup, so control always reaches
            // this unlock after the lock above.
            lock.unlock()
            // The analytics event is sent after the lock is released, so the lock is held only for
            // the container lookup.
            val analytics: Analytics? = providable as Analytics?
            analytics?.onAnalyticsEvent(
                AnalyticsEvent.Error(
                    errorId = "sdkConfigParseFail",
                    description = t.message,
                    data = mapOf("rawConfig" to json),
                )
            )
            // Callers receive null for any unparseable document and must choose their own
            // fallback, such as DEFAULT.
            null
        }
    }

    /**
     * Builds a complete SdkConfig in one constructor call; each field is read by its own getter
     * call with its own DEFAULT fallback. The errorId "sdkConfigValueParseFail" separates per-key
     * errors from the whole-document "sdkConfigParseFail" raised by the string overload.
     */
    fun parse(jsonObject: JSONObject): SdkConfig{
        // The callback receives the failing key and its Throwable. It logs them, then reports the
        // key (not the raw document) as the event data.
        val sajo = SafeJsonObject(jsonObject){key: String, t: Throwable ->
            log(TAG, "parse: error parsing config value $key: ${t.message}")
            // Same locked DI lookup as in parse(String?): lookup errors are swallowed, so unlock
            // always runs and analytics stays null when unavailable.
            lock.lock()
            var providable: DiProvidable? = null
            try {
                providable = di.getOrNull(Analytics::class, null)
            }catch (ignore: Throwable){
            }
            // Released before onAnalyticsEvent, so the analytics call runs outside the DI lock.
            lock.unlock()
            val analytics: Analytics? = providable as Analytics?
            analytics?.onAnalyticsEvent(
                AnalyticsEvent.Error(
                    errorId = "sdkConfigValueParseFail",
                    description = t.message,
                    data = mapOf("key" to key),
                )
            )
        }
        // The getter is chosen by the field's type: getInt, getLong, getFloat, getBoolean,
        // getString or getListOfInt. Adding a config field means adding a key constant, a DEFAULT
        // entry and a line here with the matching getter.
        return SdkConfig(
            serverTimeUTC = sajo.getString(key = SERVER_TIME_UTC_EPOCH,DEFAULT.serverTimeUTC),
            networkConnectionTimeoutMilli = sajo.getLong(key = NETWORK_CONNECTION_TIMEOUT_MILLI,DEFAULT.networkConnectionTimeoutMilli),
            networkReadTimeoutMilli = sajo.getLong(key= NETWORK_READ_TIMEOUT_MILLI, DEFAULT.networkReadTimeoutMilli),
            playerScriptDownloadRetryBaseMilli = sajo.getLong(key = PLAYER_SCRIPT_DOWNLOAD_RETRY_BASE_MILLI, DEFAULT.playerScriptDownloadRetryBaseMilli),
            playerScriptDownloadRetries = sajo.getInt(key = PLAYER_SCRIPT_DOWNLOAD_RETRIES, DEFAULT.playerScriptDownloadRetries),
            configDownloadRetries = sajo.getInt(key = CONFIG_DOWNLOAD_RETRIES, DEFAULT.configDownloadRetries),
            configDownloadRetryBaseMilli = sajo.getLong(key = CONFIG_DOWNLOAD_RETRY_BASE_MILLI, DEFAULT.configDownloadRetryBaseMilli),
            useSentry = sajo.getBoolean(key = USE_SENTRY, DEFAULT.useSentry),
            playerViewRetentionTimeMilli = sajo.getLong(key = PLAYER_VIEW_RETENTION_TIME_MILLI, DEFAULT.playerViewRetentionTimeMilli),
            maxNumOfPlacementsPerTag = sajo.getInt(key = MAX_NUM_OF_PLACEMENTS_PER_TAG, DEFAULT.maxNumOfPlacementsPerTag),
            enablePlaylist = sajo.getBoolean(key = ENABLE_PLAYLIST, DEFAULT.enablePlaylist),
            cacheTagScripts = sajo.getBoolean(key = CACHE_TAG_SCRIPTS, DEFAULT.cacheTagScripts),
            playPauseViewabilityPercent = sajo.getInt(key = PLAY_PAUSE_VIEWABILITY_PERCENT, DEFAULT.playPauseViewabilityPercent),
            playerProgressSamplingIntervalMilli = sajo.getLong(key = PLAYER_PROGRESS_SAMPLING_INTERVAL_MILLI, DEFAULT.playerProgressSamplingIntervalMilli),
            uiUpdatesThrottleMilli = sajo.getLong(key = UI_UPDATES_THROTTLE_MILLI, DEFAULT.uiUpdatesThrottleMilli),
            reportLocation = sajo.getBoolean(key = REPORT_LOCATION, DEFAULT.reportLocation),
            locationExpirationTimeMilli = sajo.getLong(key = LOCATION_EXPIRATION_TIME_MILLI, DEFAULT.locationExpirationTimeMilli),
            analyticsReportEvents = sajo.getListOfInt(key = ANALYTICS_REPORT_EVENTS, DEFAULT.analyticsReportEvents),
            analyticsUrl = sajo.getString(key = ANALYTICS_URL, DEFAULT.analyticsUrl),
            analyticsRetries = sajo.getInt(key = ANALYTICS_RETRIES, DEFAULT.analyticsRetries),
            analyticsSchedule = sajo.getBoolean(key = ANALYTICS_SCHEDULE, DEFAULT.analyticsSchedule),
            analyticsMaxBatchSize = sajo.getInt(key = ANALYTICS_MAX_BATCH, DEFAULT.analyticsMaxBatchSize),
            analyticsBatchFormat = sajo.getString(key = ANALYTICS_BATCH_FORMAT, DEFAULT.analyticsBatchFormat),
            analyticsSendRealtimeAfterSec = sajo.getInt(key = ANALYTICS_SEND_REALTIME_AFTER_SEC, DEFAULT.analyticsSendRealtimeAfterSec),
            scheduleRequireCharger = sajo.getBoolean(key = SCHEDULE_REQUIRE_CHARGER, DEFAULT.scheduleRequireCharger),
            scheduleAllowMetered = sajo.getBoolean(key = SCHEDULE_ALLOW_METERED, DEFAULT.scheduleAllowMetered),
            adServerTrackingUrl = sajo.getString(key = AD_SERVER_TRACKING_URL, DEFAULT.adServerTrackingUrl),
            adServerTrackingRetries = sajo.getInt(key = AD_SERVER_TRACKING_RETRIES, DEFAULT.adServerTrackingRetries),
            defaultFloatingSize = sajo.getFloat(key = DEFAULT_FLOATING_SIZE, DEFAULT.defaultFloatingSize),
            floatingCloseButtonSize = sajo.getInt(key = FLOATING_CLOSE_BUTTON_SIZE, DEFAULT.floatingCloseButtonSize),
            floatingCloseButtonMarginFromPlayer = sajo.getInt(key = FLOATING_CLOSE_BUTTON_MARGIN_FROM_PLAYER, DEFAULT.floatingCloseButtonMarginFromPlayer),
            floatingCloseButtonMarginFromSide = sajo.getInt(key = FLOATING_CLOSE_BUTTON_MARGIN_FROM_SIDE, DEFAULT.floatingCloseButtonMarginFromSide),
            floatingCloseButtonExtraArea = sajo.getInt(key = FLOATING_CLOSE_BUTTON_EXTRA_AREA, DEFAULT.floatingCloseButtonExtraArea),
            placementsExpandAnimationTimeMilli = sajo.getLong(key = PLACEMENT_EXPANSION_ANIMATION_DURATION, DEFAULT.placementsExpandAnimationTimeMilli),
            sendCrashReports = sajo.getBoolean(key = SEND_CRASH_REPORTS, DEFAULT.sendCrashReports),
            crashReportRetries = sajo.getInt(key = CRASH_REPORT_RETRIES, DEFAULT.crashReportRetries),
            crashReportUrl = sajo.getString(key = CRASH_REPORT_URL, DEFAULT.crashReportUrl),
            crashReportEvents = sajo.getListOfInt(key = CRASH_REPORT_EVENTS, DEFAULT.crashReportEvents),
            crashReportSendRealtimeAfterSec = sajo.getInt(key = CRASH_REPORT_SEND_REALTIME_AFTER_SEC, DEFAULT.crashReportSendRealtimeAfterSec),
            sendSessionForCrash = sajo.getBoolean(key = SEND_SESSION_FOR_CRASH, DEFAULT.sendSessionForCrash),
            sendAnrReportsAd = sajo.getBoolean(key = SEND_ANR_REPORTS_AD, DEFAULT.sendAnrReportsAd),
            sendAnrReportsAwd = sajo.getBoolean(key = SEND_ANR_REPORTS_AWD, DEFAULT.sendAnrReportsAwd),
            anrSamplingRateMilli = sajo.getLong(key = ANR_SAMPLING_RATE_MILLI, DEFAULT.anrSamplingRateMilli),
            sendTrackingEvents = sajo.getBoolean(key = SEND_TRACKING_EVENTS, DEFAULT.sendTrackingEvents),
            maxExceptionsToStore = sajo.getInt(key = MAX_EXCEPTIONS_TO_STORE, DEFAULT.maxExceptionsToStore),
            maxLogsToStore = sajo.getInt(key = MAX_LOGS_TO_STORE, DEFAULT.maxLogsToStore),
            useFullscreenFragment = sajo.getBoolean(key = USE_FULLSCREEN_FRAGMENT, DEFAULT.useFullscreenFragment),
            enableTransitionAnimation = sajo.getBoolean(key = ENABLE_TRANSITION_ANIMATION, DEFAULT.enableTransitionAnimation),
            transitionAnimationDurationMilli = sajo.getLong(key = TRANSITION_ANIMATION_DURATION_MILLI, DEFAULT.transitionAnimationDurationMilli),
            overrideViewabilityPercentWhenStickToTopOrBottom = sajo.getBoolean(key = OVERRIDE_VIEWABILITY_PERCENT_WHEN_STICK_TO_TOP_OR_BOTTOM, DEFAULT.overrideViewabilityPercentWhenStickToTopOrBottom),
            playlistDataDownloadUrl = sajo.getString(key = PLAYLIST_DATA_DOWNLOAD_URL, DEFAULT.playlistDataDownloadUrl),
            playlistDownloadRetries = sajo.getInt(key = PLAYLIST_DOWNLOAD_RETRIES, DEFAULT.playlistDownloadRetries),
            enableFullscreen = sajo.getBoolean(key = ENABLE_FULLSCREEN, DEFAULT.enableFullscreen),
            enableFloating = sajo.getBoolean(key = ENABLE_FLOATING, DEFAULT.enableFloating),
            allowFloatingAboveDefault = sajo.getBoolean(key = ALLOW_FLOATING_ABOVE_DEFAULT, DEFAULT.allowFloatingAboveDefault),
            enableSplit = sajo.getBoolean(key = ENABLE_SPLIT, DEFAULT.enableSplit),
        )
    }


}
