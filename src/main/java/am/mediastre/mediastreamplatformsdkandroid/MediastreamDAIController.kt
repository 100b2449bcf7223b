/*
 * Keeps a DAI stream's metadata fresh and works out which ad, if any, matches the media event now
 * playing, so that a clickthrough URL can be served. Two java.util.Timer threads drive it. One
 * fires every polling_frequency seconds and launches a coroutine that fetches the metadata JSON
 * into metadataJSON. The other fires every second, takes the oldest queued media event on the main
 * thread and looks its mediaId up under "tags" to set currentAdKey, and getClickthroughUrl then
 * reads "ads" for that key. Only the config constructor sets a metadata URL, ads match only after
 * setVelbeVel, and work ends only through the stop methods and cancelServiceScope.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.api.ApiService
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MediastreamDAIController {
    private val TAG = MediastreamDAIController::class.java.name
    private var config: MediastreamDAIConfig? = null

    private var pollerTimer: Timer? = null
    private var POLLING_FRECUENCY: Int = 10
    private var pollerInit: Boolean = false

    private val VERIFY_MEDIA_FRECUENCY = 1
    /**
     * Number of consecutive one-second ticks with an empty queue after which the clicker view is
     * hidden and currentAdKey is cleared.
     */
    private val VERIFY_UI_RETRIES = 3
    private var verifyMediaInit: Boolean = false
    private var verifyMediaTimer: Timer? = null
    private var verifyMediaRetries: Int = 0

    /**
     * Filled through addMediaEventToQueue and drained one event per verify tick on the main
     * thread; each event is read for "mediaId" and "timestamp".
     */
    private val mediaIdsQueue: ArrayList<JSONObject> = arrayListOf()
    private var currentAdKey: String? = null

    private var MEDIA_METADATA_URL: String? = null
    private var metadataJSON: JSONObject? = null
    private var mdstrm: VelbeVel? = null

    private val serviceScope = CoroutineScope(Dispatchers.Default)

    constructor(config: MediastreamDAIConfig) {
        this.config = config
        this.POLLING_FRECUENCY = config.polling_frequency
        this.MEDIA_METADATA_URL =
            "https://dai.google.com/linear/v1/pa/event/" + config.assetKey + "/stream/" + config.stream_id + "/metadata"
    }

    constructor() {

    }

    /**
     * Swaps the manifest's DAI host for the mdstrm live-stream-gdai path of this config id, using
     * the develop host in DEV, and appends inheritQuery unchanged. It throws when config or
     * stream_manifest is null, as after the no-arg constructor.
     */
    fun getFixedUrl(inheritQuery: String): String {
        var urlDev = "mdstrm.com/live-stream-gdai/" + this.config?.id
        if (this.config?.environment == MediastreamDAIConfig.Environment.DEV) {
            urlDev = "develop.mdstrm.com/live-stream-gdai/" + this.config?.id;
        }
        return this.config?.stream_manifest!!.replace("dai.google.com", urlDev, ignoreCase = false) + inheritQuery
    }

    fun setVelbeVel(mdstrm: VelbeVel?) {
        this.mdstrm = mdstrm
    }

    /**
     * A second call schedules nothing new, because each start checks its timer and init flag. Both
     * timers fire first after one full period, not right away.
     */
    fun startPoller() {
        startPollerPing()
        startVerifyMediaPing()
    }

    fun addMediaEventToQueue(mediaEvent: JSONObject?) {
        mediaEvent?.let { mediaIdsQueue.add(it) }
    }

    // Stops the metadata poller
    fun stopPollerPing() {
        this.pollerTimer?.cancel()
        this.pollerTimer?.purge()
        this.pollerTimer = null
        this.pollerInit = false
    }

    /*
    * Get Metadata and Media Ids
    * */
    private fun startPollerPing() {
        try {
            // A null timer and a cleared flag are both required, so only stopPollerPing makes
            // scheduling possible again.
            if (this.pollerTimer == null && !this.pollerInit) {
                this.pollerInit = true
                this.pollerTimer = Timer()
                val frecuency = this.config?.polling_frequency ?: 10
                this.pollerTimer?.schedule(
                    PollerTask(),
                    frecuency * 1000.toLong(),
                    frecuency * 1000.toLong()
                )
            }
        } catch (e: Exception) {

        }
    }

    // Stops the media verification timer
    fun stopVerifyMediaPing() {
        this.verifyMediaTimer?.cancel()
        this.verifyMediaTimer?.purge()
        this.verifyMediaTimer = null
        this.verifyMediaInit = false
    }

    private fun startVerifyMediaPing() {
        try {
            if (this.verifyMediaTimer == null && !this.verifyMediaInit) {
                this.verifyMediaInit = true
                this.verifyMediaTimer = Timer()
                this.verifyMediaTimer?.schedule(
                    VerifyMediaTask(),
                    VERIFY_MEDIA_FRECUENCY * 1000.toLong(),
                    VERIFY_MEDIA_FRECUENCY * 1000.toLong()
                )
            }
        } catch (e: Exception) {

        }
    }

    /*
    * Task to get meta data
    * */
    inner class PollerTask : TimerTask() {
        override fun run() {
            // The timer thread only launches the fetch, and the network call runs on
            // Dispatchers.IO, so a slow fetch does not hold up the timer. Once cancelServiceScope
            // has run, these launches no longer fetch.
            serviceScope.launch {
                getMetaData()
            }
        }
    }

    /*
    * Fetches the DAI stream metadata
    * */
    internal suspend fun getMetaData() {
        if (this.MEDIA_METADATA_URL.isNullOrEmpty()) {
            return
        }

        withContext(Dispatchers.IO) {
            try {
                // Get metadata
                Log.w(" am. mediastre. mediastreamplatformsdkandroid. VelbeVel ", "MEDIA_METADATA_URL: " + this@MediastreamDAIController.MEDIA_METADATA_URL)

                var mediaPlayerConfig = VelbeVelConfig()
                val service = ApiService(mediaPlayerConfig.environment.url)
                val call = service.getMetaData(this@MediastreamDAIController.MEDIA_METADATA_URL!!)

                // On an unsuccessful call or an empty body, metadataJSON keeps its previous value,
                // so lookups keep using the last metadata that parsed.
                if (call.isSuccessful) {
                    val responseBody = call.body()
                    val dataBody = responseBody?.string()

                    // Verify if the response is not null or empty
                    if (!dataBody.isNullOrEmpty()) {
                        this@MediastreamDAIController.metadataJSON = JSONObject(dataBody)
                    }
                    Log.w(TAG, "metadataJSON: " + this@MediastreamDAIController.metadataJSON)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error while get metadata: " + e.message)
            }
        }
    }

    /*
    * Task to verify the queued media events
    * */
    inner class VerifyMediaTask : TimerTask() {
        override fun run() {
            verifyMedia()
        }
    }

    /*
    * Matches the next queued media event against the metadata to find the current ad
    * */
    fun verifyMedia() {
        // The check runs on the timer thread, but the event is removed inside the block posted to
        // the main thread. If the queue is empty by then, removeFirstOrNull yields null.
        if (this.mediaIdsQueue.isNotEmpty()) {
            try {
                this@MediastreamDAIController.runOnUiThread {
                    // Any tick that finds an event restarts the count of empty checks.
                    this@MediastreamDAIController.verifyMediaRetries = 0
                    val mediaEvent = this.mediaIdsQueue.removeFirstOrNull()
                    val mediaId = mediaEvent?.getString("mediaId")
                    // Read from the removed event, so the timestamp belongs to the same event as
                    // the media id; with no event taken, no ad key is set.
                    val timestamp: Long? = mediaEvent?.getLong("timestamp")
                    var adKey: String? = null
                    // Without metadata, player or msPlayer, the clicker view is left as it is and
                    // currentAdKey becomes null.
                    if (this@MediastreamDAIController.metadataJSON != null && mdstrm != null && mdstrm?.msPlayer != null) {
                        mdstrm?.showDaiClickerView(true)
                        if (timestamp != null) {
                            val timeSinceStream: Long = mdstrm?.msPlayer?.currentPosition!!
                            // An event counts only once playback has reached it. With timestamp
                            // 30000 and currentPosition 28000 no ad key is set, and because the
                            // event is already dequeued it is not checked again.
                            if (timestamp <= timeSinceStream) {
                                val tags = metadataJSON?.optJSONObject("tags")
                                adKey = tags?.optJSONObject(mediaId)?.optString("ad")
                            }
                        }
                    }
                    this@MediastreamDAIController.currentAdKey = adKey
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error: " + e.message)
            }
        } else {
            // Count empty checks and hide the clicker once the retry limit is reached
            this@MediastreamDAIController.verifyMediaRetries += 1

            // Because the test uses ==, the hide happens only on the third consecutive empty tick.
            // Later empty ticks keep counting without repeating it until a tick with an event
            // resets the count.
            if (this@MediastreamDAIController.verifyMediaRetries == this@MediastreamDAIController.VERIFY_UI_RETRIES) {
                mdstrm?.showDaiClickerView(false)
                this@MediastreamDAIController.currentAdKey = null
            }
        }
    }

    private fun runOnUiThread(action: Runnable) {
        // Each call posts to a new main-looper Handler, so the block runs after verifyMedia has
        // returned.
        Handler(Looper.getMainLooper()).post(action)
    }

    fun getClickthroughUrl(): String {
        // Looks up the current ad key in the "ads" section of the latest metadata, giving an empty
        // string when no key is set or the lookup finds nothing.
        val clickthroughUrl = if (this@MediastreamDAIController.currentAdKey != null) {
            val adObject =
                this@MediastreamDAIController.metadataJSON?.optJSONObject("ads")
                    ?.optJSONObject(currentAdKey)?.optString("clickthrough_url")
            adObject ?: ""
        } else {
            ""
        }
        return clickthroughUrl
    }

    /**
     * After this, PollerTask launches no longer fetch, while both timers keep ticking until their
     * stop methods are called.
     */
    fun cancelServiceScope() {
        serviceScope.cancel()
    }
}
