/*
 * Wraps the Comscore SDK for one player. initialize parses the query string of a measurement URL
 * into a parameter map, registers the c2 publisher id and the application name with Analytics,
 * starts it, and creates a StreamingAnalytics instance. Later calls build content metadata from
 * those parameters, the content details and custom labels, then forward playback, buffer, seek and
 * ad events. Every event method returns early until initialize has succeeded, and after release
 * they return early again until initialize is called once more. Exceptions in each method are
 * caught and logged rather than passed to callers.
 */
package am.mediastre.mediastreamplatformsdkandroid.analytics.comscore

import am.mediastre.mediastreamplatformsdkandroid.model.config.Comscore
import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain

import android.content.Context
import android.net.Uri
import android.util.Log

import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.comscore.streaming.ContentMetadata
import com.comscore.streaming.StreamingAnalytics

/**
 * Manager for Comscore analytics integration
 * Handles initialization, configuration, and tracking events for Comscore analytics
 */
class ComscoreAnalyticsManager(private val context: Context) {

    /**
     * Query keys read from base_measurement_url, defaults used when the URL omits a key, and the
     * labels that getContentClassification returns.
     */
    companion object {
        const val TAG = "ComscoreAnalytics"

        // Standard Comscore parameter keys
        private const val PARAM_C1 = "c1"
        private const val PARAM_C2 = "c2"  // Publisher ID
        private const val PARAM_NS_ST_MP = "ns_st_mp"  // Media player
        private const val PARAM_NS_AP_AN = "ns_ap_an"  // Application name

        // Default values
        private const val DEFAULT_APP_NAME = "VelbeVel"
        /**
         * Written to ns_st_mp only when the measurement URL does not supply that key.
         */
        private const val DEFAULT_MEDIA_PLAYER = "Mediastream/MobilePlayer"
        /**
         * Written to ns_st_mv only when the measurement URL does not supply that key.
         */
        private const val MEDIA_VERSION = "1.0.0"

        // Content length threshold for classification (10 minutes)
        private const val LONG_FORM_THRESHOLD_MS = 600_000L

        // Content classification constants
        private const val CONTENT_CLASS_SHORT = "vc11"
        private const val CONTENT_CLASS_LONG = "vc12"
        private const val CONTENT_CLASS_LIVE = "vc13"
    }

    /**
     * Set to true only at the very end of a successful initialize, and reset by a thrown exception
     * or by release.
     */
    private var isInitialized = false
    /**
     * Created in initialize and nulled in release; every event method checks it together with
     * isInitialized.
     */
    private var streamingAnalytics: StreamingAnalytics? = null
    /**
     * Query parameters from base_measurement_url, copied first into every metadata map so that
     * content values and custom labels added afterwards can override them.
     */
    private var comscoreParams: Map<String, String> = emptyMap()
    /**
     * True after a forwarded play until a pause or end is sent. Ad pause and resume do not change
     * it.
     */
    private var isPlaying = false

    /**
     * Initialize Comscore analytics with configuration
     * Parses base_measurement_url into individual parameters
     */
    fun initialize(
        comscoreConfig: Comscore?,
        comscoreCustoms: HashMap<String, String>?,
        mediaInfo: ConfigMain?
    ) {
        try {
            // A null or disabled config returns before any field is touched.
            if (comscoreConfig == null || !comscoreConfig.enabled) {
                Log.w(TAG, "Comscore analytics is disabled")
                return
            }

            if (comscoreConfig.base_measurement_url.isNullOrEmpty()) {
                Log.e(TAG, "Comscore base_measurement_url is required but not provided")
                return
            }

            // Parse base_measurement_url into Comscore parameters
            comscoreParams = parseUrlParameters(comscoreConfig.base_measurement_url)

            if (comscoreParams.isEmpty()) {
                Log.e(TAG, "Failed to parse parameters from base_measurement_url")
                return
            }

            // Validate required parameters
            val publisherId = comscoreParams[PARAM_C2]
            // comscoreParams has already been replaced at this point even when this check returns
            // early.
            if (publisherId.isNullOrEmpty()) {
                Log.e(TAG, "Publisher ID (c2) not found in base_measurement_url")
                return
            }

            val config = PublisherConfiguration.Builder()
                .publisherId(publisherId)
                .build()

            // The application name falls back to DEFAULT_APP_NAME when ns_ap_an is absent, though
            // the log below prints the raw value, which can be null.
            config.let {
                Analytics.getConfiguration().addClient(it)
                Analytics.getConfiguration().setApplicationName(comscoreParams[PARAM_NS_AP_AN] ?: DEFAULT_APP_NAME)
            }

            // Start Analytics
            Analytics.start(context)

            // Initialize StreamingAnalytics
            streamingAnalytics = StreamingAnalytics()

            // Reached only if Analytics.start and the StreamingAnalytics constructor did not
            // throw; otherwise the catch below leaves the flag false.
            isInitialized = true
            Log.w(TAG, "Comscore analytics initialized successfully")
            Log.w(TAG, "Publisher ID: $publisherId, App Name: ${comscoreParams[PARAM_NS_AP_AN]}")
            Log.w(TAG, "Parsed parameters: $comscoreParams")

        } catch (e: Exception) {
            Log.e(TAG, "Failed to initialize Comscore analytics", e)
            isInitialized = false
        }
    }

    /**
     * Parse URL parameters from base_measurement_url
     * Extracts key-value pairs from query string
     */
    private fun parseUrlParameters(url: String?): Map<String, String> {
        val params = mutableMapOf<String, String>()

        try {
            // The caller has already rejected null or empty URLs. An exception here is logged and
            // whatever was collected so far is returned.
            val uri = Uri.parse(url)

            // Extract all query parameters
            for (paramName in uri.queryParameterNames) {
                // getQueryParameter returns the first decoded value for a name, so a repeated key
                // keeps only its first occurrence.
                val paramValue = uri.getQueryParameter(paramName)
                if (paramValue != null) {
                    params[paramName] = paramValue
                }
            }

            Log.w(TAG, "Parsed ${params.size} parameters from URL")

        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse URL parameters", e)
        }

        return params
    }

    /**
     * Notify playback session created
     * Creates a new playback session and sets metadata
     */
    fun notifyPlaybackSessionCreated(
        mediaInfo: ConfigMain? = null,
        comscoreCustoms: HashMap<String, String>? = null,
        contentId: String? = null,
        contentType: String? = null,
        duration: Long = 0L
    ) {
        try {
            // The new session is created first, so the metadata set next belongs to it. isPlaying
            // is not reset here.
            if (!isInitialized || streamingAnalytics == null) {
                Log.w(TAG, "Cannot create playback session - Comscore not initialized")
                return
            }

            // Create new playback session
            streamingAnalytics?.createPlaybackSession()

            // Set content metadata
            setContentMetadata(mediaInfo, comscoreCustoms, contentId, contentType, duration)

            Log.w(TAG, "Playback session created for content: $contentId, type: $contentType, duration: ${duration}ms")

        } catch (e: Exception) {
            Log.e(TAG, "Failed to create playback session", e)
        }
    }

    /**
     * Set content metadata
     * Combines comscore parameters with content-specific information
     */
    fun setContentMetadata(
        mediaInfo: ConfigMain?,
        comscoreCustoms: HashMap<String, String>?,
        contentId: String?,
        contentType: String?,
        duration: Long = 0L
    ) {
        try {
            if (!isInitialized || streamingAnalytics == null) {
                Log.w(TAG, "Cannot set content metadata - Comscore not initialized")
                return
            }

            // Build metadata map starting with comscore params
            val metadataMap = mutableMapOf<String, String>()
            // Order matters. URL parameters go in first, then content fields overwrite them, then
            // defaults fill only gaps, and custom labels overwrite everything last.
            metadataMap.putAll(comscoreParams)

            // Add content-specific metadata
            contentId?.let { metadataMap["ns_st_ci"] = it }
            // The type is lowercased for ns_st_ty, e.g. "LIVE" becomes "live". Classification
            // compares in uppercase, so case does not affect it.
            contentType?.let { metadataMap["ns_st_ty"] = it.lowercase() }
            // A zero or negative duration leaves ns_st_cl out, but a classification is still
            // computed from it.
            if (duration > 0) {
                metadataMap["ns_st_cl"] = duration.toString()
            }

            // Set content classification based on type and duration
            metadataMap["ns_st_ct"] = getContentClassification(contentType, duration)

            // Add media info if available
            mediaInfo?.let { media ->
                media.title?.let {
                    // The media title fills ns_st_pr only if the measurement URL did not already
                    // provide one.
                    if (!metadataMap.containsKey("ns_st_pr")) {
                        metadataMap["ns_st_pr"] = it
                    }
                }
            }

            // Fill in default streaming parameters
            if (!metadataMap.containsKey("ns_st_mp")) {
                metadataMap["ns_st_mp"] = DEFAULT_MEDIA_PLAYER
            }
            // ns_st_mv and ns_st_pn get defaults only when absent, with ns_st_pn defaulting to
            // "1".
            if (!metadataMap.containsKey("ns_st_mv")) {
                metadataMap["ns_st_mv"] = MEDIA_VERSION
            }
            if (!metadataMap.containsKey("ns_st_pn")) {
                metadataMap["ns_st_pn"] = "1"
            }

            // Add any custom parameters
            comscoreCustoms?.let { customs ->
                metadataMap.putAll(customs)
                // Because customs are applied last, they can replace any earlier key, including
                // ns_st_ct and ns_st_ci.
                Log.w(TAG, "Added ${customs.size} custom parameters from comscore_customs")
            }

            // Each entry is passed to customLabels in its own single-entry map before one
            // ContentMetadata is built.
            val contentMetadata = ContentMetadata.Builder().apply {
                metadataMap.forEach { (key, value) ->
                    customLabels(mapOf(key to value))
                }
            }.build()

            // Set metadata on streaming analytics
            streamingAnalytics?.setMetadata(contentMetadata)

            Log.w(TAG, "Content metadata applied: $metadataMap")

        } catch (e: Exception) {
            Log.e(TAG, "Failed to set content metadata", e)
        }
    }

    /**
     * Determine content classification based on type and duration
     */
    private fun getContentClassification(contentType: String?, duration: Long): String {
        // LIVE wins regardless of duration, and the threshold is inclusive. For example, ("live",
        // 0) gives vc13, ("VOD", 600000) gives vc12, ("VOD", 599999) gives vc11, and (null, 0)
        // gives vc11.
        return when {
            contentType?.uppercase() == "LIVE" -> CONTENT_CLASS_LIVE
            duration >= LONG_FORM_THRESHOLD_MS -> CONTENT_CLASS_LONG
            else -> CONTENT_CLASS_SHORT
        }
    }

    /**
     * Notify play event
     */
    fun notifyPlay(position: Long) {
        if (!isInitialized || streamingAnalytics == null) return

        try {
            // Two play calls in a row send only one play. The position is only logged.
            if (!isPlaying) {
                streamingAnalytics?.notifyPlay()
                isPlaying = true
                Log.w(TAG, "Play event sent, position: ${position}ms")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send play event", e)
        }
    }

    /**
     * Notify pause event
     */
    fun notifyPause(position: Long) {
        if (!isInitialized || streamingAnalytics == null) return

        try {
            // A pause is sent only after a forwarded play, so a pause before any play is dropped.
            if (isPlaying) {
                streamingAnalytics?.notifyPause()
                isPlaying = false
                Log.w(TAG, "Pause event sent, position: ${position}ms")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send pause event", e)
        }
    }

    /**
     * Notify end event
     */
    fun notifyEnd() {
        if (!isInitialized || streamingAnalytics == null) return

        try {
            // End is sent unconditionally and clears isPlaying, so a following notifyPlay will
            // send play again.
            streamingAnalytics?.notifyEnd()
            isPlaying = false
            Log.w(TAG, "End event sent")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send end event", e)
        }
    }

    /**
     * Notify buffer start event
     */
    fun notifyBufferStart() {
        if (!isInitialized || streamingAnalytics == null) return

        try {
            // Buffer events do not touch isPlaying.
            streamingAnalytics?.notifyBufferStart()
            Log.w(TAG, "Buffer start event sent")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send buffer start event", e)
        }
    }

    /**
     * Notify buffer stop event
     */
    fun notifyBufferStop() {
        if (!isInitialized || streamingAnalytics == null) return

        try {
            streamingAnalytics?.notifyBufferStop()
            Log.w(TAG, "Buffer stop event sent")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send buffer stop event", e)
        }
    }

    /**
     * Notify seek start event
     */
    fun notifySeekStart() {
        if (!isInitialized || streamingAnalytics == null) return

        try {
            // isPlaying is left unchanged, so play and pause filtering continues across a seek.
            streamingAnalytics?.notifySeekStart()
            Log.w(TAG, "Seek start event sent")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send seek start event", e)
        }
    }

    /**
     * Notify ad started event
     */
    fun notifyAdStarted() {
        if (!isInitialized || streamingAnalytics == null) return

        // Ad start and finish are reported only as playback-rate changes, 0.0 and then 1.0.
        // isPlaying is untouched.
        try {
            // Change playback rate to indicate ad is playing
            streamingAnalytics?.notifyChangePlaybackRate(0.0f)
            Log.w(TAG, "Ad started event sent")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send ad started event", e)
        }
    }

    /**
     * Notify ad finished event
     */
    fun notifyAdFinished() {
        if (!isInitialized || streamingAnalytics == null) return

        try {
            // Change playback rate back to indicate content is playing
            streamingAnalytics?.notifyChangePlaybackRate(1.0f)
            Log.w(TAG, "Ad finished event sent")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send ad finished event", e)
        }
    }

    /**
     * Notify ad pause event
     */
    fun notifyAdPause() {
        if (!isInitialized || streamingAnalytics == null) return

        try {
            // Sent without checking or clearing isPlaying, so a later content notifyPlay is still
            // suppressed if isPlaying was true.
            streamingAnalytics?.notifyPause()
            Log.w(TAG, "Ad pause event sent")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send ad pause event", e)
        }
    }

    /**
     * Notify ad resume event
     */
    fun notifyAdResume() {
        if (!isInitialized || streamingAnalytics == null) return

        try {
            // Sent without checking or setting isPlaying, unlike notifyPlay.
            streamingAnalytics?.notifyPlay()
            Log.w(TAG, "Ad resume event sent")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send ad resume event", e)
        }
    }

    /**
     * Notify replay event
     */
    fun notifyReplay() {
        if (!isInitialized || streamingAnalytics == null) return

        // No metadata is set on the new session here, and isPlaying keeps its previous value.
        try {
            // End current session and create new one for replay
            streamingAnalytics?.notifyEnd()
            streamingAnalytics?.createPlaybackSession()
            Log.w(TAG, "Replay event sent")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send replay event", e)
        }
    }

    /**
     * Release Comscore analytics resources
     */
    fun release() {
        try {
            // End is sent only if playback is in progress, so releasing after a pause or end sends
            // nothing.
            if (isInitialized && isPlaying) {
                notifyEnd()
            }

            // After these resets every event method returns early until initialize runs again.
            streamingAnalytics = null
            isInitialized = false
            isPlaying = false
            comscoreParams = emptyMap()
            Log.w(TAG, "Comscore analytics released")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to release Comscore analytics", e)
        }
    }

    /**
     * Check if analytics is ready to track events
     */
    fun isReady(): Boolean = isInitialized && streamingAnalytics != null
}
