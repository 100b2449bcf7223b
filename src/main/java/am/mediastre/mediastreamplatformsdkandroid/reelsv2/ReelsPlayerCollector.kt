/*
 * Collects playback analytics for one reel from an ExoPlayer and sends them in batches to a
 * tracking endpoint. Event methods build JSON objects that share the same id and date fields and
 * append them to an in-memory queue. After startCollector, a Timer fires every 20 seconds and
 * posts track() to the main looper. track() samples playing and buffering state, then hands the
 * whole queue to an IO coroutine. A failed send puts its events back ahead of newer ones, and
 * release() stops the timer, cancels the sends and drops whatever is still queued.
 */
package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig
import am.mediastre.mediastreamplatformsdkandroid.api.ApiService
import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.upstream.BandwidthMeter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * REELS ANALYTICS COLLECTOR
 *
 * Each collector instance is linked to a specific reel by contentId,
 * which is passed as a constructor parameter.
 */

class ReelsPlayerCollector(
    private val exoPlayer: ExoPlayer,
    private val context: Context,
    private val playbackId: String?,
    private val sessionId: String?,
    private val uniqueId: String?,
    private val accountId: String?,
    private val contentId: String,
    private val environment: VelbeVelConfig.Environment,
    private val bandwidthMeter: BandwidthMeter
) {

    // ===== TRACKING HOST =====

    private var TRACK_HOST = ""
    private val TRACK_HOST_PROD = "https://metrics.mediaplatform.example/inbound/v1/event/register/"
    private val TRACK_HOST_DEV = "https://inbound-metrics.dev.mediaplatform.example/inbound/v1/event/register/"
    // ===== TIMER CONFIG =====

    private var collectorTimer: Timer? = null
    /**
     * Used for both the first delay and the period, so the first ping comes 20000 ms after start
     * and then every 20000 ms.
     */
    private val PING_INTERVAL_SECONDS = 20

    // ===== STATE TRACKING =====

    private val TAG = "ANALYTICSREEL"
    /**
     * Events accumulate here until a send starts. The array is replaced, not cleared, when a send
     * starts or on release, and a failed send puts its events back.
     */
    private var eventsJsonArray = JSONArray()
    /**
     * Starts at 0, so the first playing event reports the whole currentTime passed in as its
     * relative_streamed_time.
     */
    private var previousCurrentTime: Long = 0
    /**
     * Set through setBufferingInit and reset after each buffering sample in track(), so each
     * sample covers only the time since the previous one.
     */
    private var bufferingInit: Long = 0

    // ===== COROUTINE SCOPE =====

    private val collectorScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // ===== INITIALIZATION =====

    init {

        // Every environment other than DEV posts to the production host.
        TRACK_HOST = if (environment == VelbeVelConfig.Environment.DEV) {
            TRACK_HOST_DEV
        } else {
            TRACK_HOST_PROD
        }

        Log.w(
            TAG,
            "Collector initialized | Content: $contentId | PID: $playbackId | SID: $sessionId"
        )
    }

    // ===== EVENT TRACKING METHODS =====

    fun addPlayerLoadEvent(time: Long?) {
        try {
            val event = JSONObject()
            // fillBasicData returns null only when a put throws; the event is then dropped, and
            // fillBasicData has already logged the error.
            val basicData = this.fillBasicData(JSONObject()) ?: return
            // A null time goes through put(String, Object), which removes the key, so
            // player_loading_time is simply absent from the event.
            basicData.put("player_loading_time", time)
            event.put("name", "player_loaded")
            event.put("data", basicData)
            // Adds top-level date, account_id and content_id; a null accountId leaves account_id
            // out.
            this.addDateAndAccount(event)
            eventsJsonArray.put(event)
            Log.w(TAG, "Event: player_loaded | Content: $contentId | Load time: ${time}ms")
        } catch (e: JSONException) {
            Log.e(TAG, "Error adding player_loaded event", e)
        }
    }

    fun addPlayEvent(position: Long) {
        try {
            val event = JSONObject()
            val basicData = this.fillBasicData(JSONObject()) ?: return
            // Negative positions are clamped, so -5 is sent as 0.
            basicData.put("position", position.coerceAtLeast(0L))
            event.put("name", "play")
            event.put("data", basicData)
            this.addDateAndAccount(event)
            eventsJsonArray.put(event)

            Log.w(TAG, "Event: play | Content: $contentId | Position: ${position}ms")
        } catch (e: JSONException) {
            Log.e(TAG, "Error adding play event", e)
        }
    }

    fun addPauseEvent(position: Long) {
        try {
            val event = JSONObject()
            val basicData = this.fillBasicData(JSONObject()) ?: return
            basicData.put("position", position.coerceAtLeast(0L))
            event.put("name", "pause")
            event.put("data", basicData)
            addDateAndAccount(event)
            eventsJsonArray.put(event)

            Log.w(TAG, "Event: pause | Content: $contentId | Position: ${position}ms")
        } catch (e: JSONException) {
            Log.e(TAG, "Error adding pause event", e)
        }
    }

    fun addContentEndEvent(position: Long?) {
        try {
            val event = JSONObject()
            val basicData = this.fillBasicData(JSONObject()) ?: return
            // Unlike play and pause, the position is not clamped, and a null one omits the key.
            basicData.put("position", position)
            event.put("name", "content_end")
            event.put("data", basicData)
            this.addDateAndAccount(event)
            eventsJsonArray.put(event)
            Log.w(TAG, "Event: content_end | Content: $contentId | Position: ${position}ms")
        } catch (e: JSONException) {
            Log.e(TAG, "Error adding content_end event", e)
        }
    }

    fun addPlayingEvent(currentTime: Long) {
        try {
            // The sent position always comes from the player; the currentTime argument only feeds
            // relative_streamed_time.
            val currentPosition = exoPlayer.currentPosition

            val event = JSONObject()

            val basicData = this.fillBasicData(JSONObject()) ?: return

            basicData.put("position", currentPosition)

            // With a previous value of 40000 and currentTime 60000, relative_streamed_time is
            // 20000, and 60000 becomes the base for the next ping.
            val relativeTime = currentTime - this.previousCurrentTime
            this.previousCurrentTime = currentTime
            basicData.put("relative_streamed_time", relativeTime)

            // While the duration is unknown, the player reports C.TIME_UNSET, and that value is
            // sent unchanged.
            basicData.put("duration", exoPlayer.duration)

            val videoFormat = exoPlayer.videoFormat

            // Gives a value such as "1920x1080", or "unknown" while no video format is selected.
            val resolution = if (videoFormat != null) "${videoFormat.width}x${videoFormat.height}" else "unknown"

            basicData.put("content_resolution", resolution)

            val displayMetrics = context.resources.displayMetrics
            val screenResolution = "${displayMetrics.widthPixels}x${displayMetrics.heightPixels}"
            basicData.put("screen_resolution", screenResolution)

            // Without a video format, 0 is sent; a known format whose bitrate is unset sends
            // Format.NO_VALUE.
            basicData.put("content_video_bitrate", videoFormat?.bitrate ?: 0)

            var bandwidth = 0L

            // If reading the estimate throws, bandwidth stays at 0 and the event is still queued.
            try {
                bandwidth = bandwidthMeter.bitrateEstimate
            } catch (e: Exception) {
                // Keep bandwidth at 0
            }
            basicData.put("bandwidth", bandwidth)

            event.put("name", "playing")
            event.put("data", basicData)
            this.addDateAndAccount(event)
            eventsJsonArray.put(event)

            Log.w(TAG, "Event: playing | Content: $contentId | Position: ${currentPosition}ms")
        } catch (e: JSONException) {
            Log.e(TAG, "Error adding playing event", e)
        }
    }

    fun addBufferingEvent(position: Long?, bufferingTime: Long?) {
        try {
            val event = JSONObject()
            val basicData = this.fillBasicData(JSONObject()) ?: return
            basicData.put("position", position)
            basicData.put("buffering_time", bufferingTime)
            event.put("name", "buffering")
            event.put("data", basicData)
            this.addDateAndAccount(event)
            eventsJsonArray.put(event)
            Log.w(
                TAG,
                "Event: buffering | Content: $contentId | Position: ${position}ms | Duration: ${bufferingTime}ms"
            )
        } catch (e: JSONException) {
            Log.e(TAG, "Error adding buffering event", e)
        }
    }

    fun addSeekEvent(position: Long?, fromPosition: Long?) {
        try {
            val event = JSONObject()
            val basicData = this.fillBasicData(JSONObject()) ?: return
            basicData.put("position", position)
            basicData.put("from_position", fromPosition)
            event.put("name", "seek")
            event.put("data", basicData)
            this.addDateAndAccount(event)
            eventsJsonArray.put(event)
            Log.w(TAG, "Event: seek | Content: $contentId | From: ${fromPosition}ms → To: ${position}ms")
        } catch (e: JSONException) {
            Log.e(TAG, "Error adding seek event", e)
        }
    }

    // ===== COLLECTOR LIFECYCLE =====

    fun startCollector() {
        startCollectorPing()
    }

    fun stopCollector() {
        stopCollectorPing()
    }

    @SuppressLint("ScheduledTimer")
    private fun startCollectorPing() {
        try {
            // Because of this guard, a second startCollector call does not schedule a second
            // timer.
            if (collectorTimer == null) {
                // Timer tasks run on the Timer's own background thread.
                val timer = Timer().also { collectorTimer = it }
                timer.schedule(
                    CollectorTask(),
                    (PING_INTERVAL_SECONDS * 1000).toLong(),
                    (PING_INTERVAL_SECONDS * 1000).toLong()
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error starting collector timer", e)
        }
    }

    private fun stopCollectorPing() {
        try {
            if (collectorTimer != null) {
                // A cancelled Timer cannot schedule again, so the field is cleared and the next
                // start creates a new one.
                collectorTimer?.cancel()
                collectorTimer?.purge()
                collectorTimer = null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping collector timer", e)
        }
    }

    inner class CollectorTask : TimerTask() {
        override fun run() {
            // track() reads ExoPlayer state, which must be read on the player's application
            // thread, so the call goes to the main looper. Running there also orders it with
            // requeueEvents.
            runOnUiThread {
                track()
            }
        }
    }

    // ===== TRACKING LOGIC =====

    fun track() {
        try {
            // isPlaying is false during STATE_BUFFERING, so a single ping adds either a playing
            // sample or a buffering sample, never both.
            if (exoPlayer.isPlaying) {
                addPlayingEvent(exoPlayer.currentPosition)
            }

            if (exoPlayer.playbackState == Player.STATE_BUFFERING) {
                // With bufferingInit at 1000 and the clock at 21000, buffering_time is 20000, and
                // the clock reading becomes the start of the next window.
                val bufferingTime = System.currentTimeMillis() - bufferingInit
                addBufferingEvent(exoPlayer.currentPosition, bufferingTime)
                bufferingInit = System.currentTimeMillis()
            }

            if (eventsJsonArray.length() > 0) {
                if (isNetworkAvailable(context)) {
                    updateDateField()
                    // The queue is swapped out before the launch, so events added during the send
                    // go into the new array and are not lost or sent twice.
                    val pending = eventsJsonArray
                    eventsJsonArray = JSONArray()
                    val payload = JSONObject()
                    payload.put("data", pending)
                    collectorScope.launch {
                        sendData(payload)
                    }
                } else {
                    // While offline, events stay queued and are tried again at the next ping.
                    Log.w(TAG, "Network offline, ${eventsJsonArray.length()} events queued")
                }
            }
        } catch (e: JSONException) {
            Log.e(TAG, "Error tracking events", e)
        }
    }

    private suspend fun sendData(data: JSONObject) {
        withContext(Dispatchers.IO) {
            try {
                val payload = data.toString()
                val requestBody = payload.toRequestBody("application/json".toMediaType())
                // A new ApiService is built from environment.url for each send, and setEvent is
                // given TRACK_HOST with the JSON body.
                val apiService = ApiService.invoke(environment.url)
                val response = apiService.setEvent(TRACK_HOST, requestBody)

                if (response.isSuccessful) {
                    val count = data.optJSONArray("data")?.length() ?: 0
                    Log.w(TAG, "Sent $count events to server | Content: $contentId")
                    // On an error code or an exception, the events go back to the queue for the
                    // next ping.
                } else {
                    val count = data.optJSONArray("data")?.length() ?: 0
                    Log.e(TAG, "Failed to send events | Code: ${response.code()} | $count events queued | Content: $contentId")
                    // The whole batch is requeued, so the same events go out again at the next
                    // ping.
                    requeueEvents(data.optJSONArray("data"))
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error sending analytics data", e)
                requeueEvents(data.optJSONArray("data"))
            }
        }
    }

    private fun requeueEvents(events: JSONArray?) {
        if (events == null) return
        // The merge runs on the main looper, like track(), so it cannot overlap the queue swap.
        // The failed batch goes first, so failed [a,b] plus newer [c] becomes [a,b,c].
        runOnUiThread {
            val merged = JSONArray()
            for (i in 0 until events.length()) merged.put(events.get(i))
            for (i in 0 until eventsJsonArray.length()) merged.put(eventsJsonArray.get(i))
            eventsJsonArray = merged
        }
    }

    // ===== UTILITY METHODS =====

    private fun fillBasicData(json: JSONObject): JSONObject? {
        try {
            // The timestamp goes inside data; addDateAndAccount writes a separate top-level date
            // from the same formatter.
            json.put("timestamp", getFormatedCurrentDate())
            // Each id is left out when it is null or empty, not sent as an empty value.
            if (!playbackId.isNullOrEmpty()) {
                json.put("playback_id", playbackId)
            }
            if (!sessionId.isNullOrEmpty()) {
                json.put("session_id", sessionId)
            }
            if (!uniqueId.isNullOrEmpty()) {
                json.put("unique_id", uniqueId)
            }
        } catch (e: JSONException) {
            Log.e(TAG, "Error filling basic data", e)
            return null
        }
        return json
    }

    private fun addDateAndAccount(json: JSONObject) {
        try {
            json.put("date", getFormatedCurrentDate())
            json.put("account_id", accountId)
            json.put("content_id", contentId)
        } catch (e: JSONException) {
            Log.e(TAG, "Error adding date and account", e)
        }
    }

    private fun getFormatedCurrentDate(): String {
        val now = Calendar.getInstance().time
        // Pattern letter Z with a UTC zone gives an offset of "+0000". A new SimpleDateFormat per
        // call means no instance is shared between the main thread and other threads, since the
        // class is not thread-safe.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat.format(now)
    }

    private fun updateDateField() {
        val formatedCurrentDate = getFormatedCurrentDate()
        val length = eventsJsonArray.length()
        for (i in 0 until length) {
            val event = eventsJsonArray.getJSONObject(i)
            // An event without a date reads as an empty string and gets the send time. Events that
            // already carry a date keep it.
            val date = event.optString("date", "")
            if (date.isEmpty()) {
                event.put("date", formatedCurrentDate)
            }
        }
    }

    private fun isNetworkAvailable(context: Context?): Boolean {
        return try {
            // Any failure while asking for the service or network returns false, so track() keeps
            // the events queued.
            val connectivityManager = context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = connectivityManager.activeNetwork ?: return false
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
            // Checks only that the network declares internet capability, not that the capability
            // was validated.
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (_: Exception) {
            false
        }
    }

    private fun runOnUiThread(runnable: Runnable?) {
        // Posts to the main looper's queue in FIFO order, so pings and requeues run in the order
        // they were posted.
        Handler(Looper.getMainLooper()).post(runnable!!)
    }

    // ===== SETTERS =====

    fun setBufferingInit(time: Long) {
        // The next buffering sample in track() measures from this time.
        this.bufferingInit = time
    }

    // ===== CLEANUP =====

    /**
     * Release collector resources
     */
    fun release() {
        try {
            // The timer stops first so that no new track() is scheduled. Cancelling the scope then
            // stops sends in flight, and the queue is replaced, so any unsent events are
            // discarded.
            stopCollector()
            collectorScope.cancel()
            eventsJsonArray = JSONArray()
            Log.w(TAG, "Collector released | Content: $contentId")
        } catch (e: Exception) {
            Log.e(TAG, "Error releasing collector", e)
        }
    }
}
