/*
 * Queues playback analytics events for one player and sends them as a batch to a metrics endpoint.
 * Each add method checks for a local source, builds a JSON event from shared IDs plus
 * event-specific fields, and appends it to eventsJsonArray. A Timer fires every 20 seconds and
 * posts track() to the main looper; track() appends a snapshot playing or buffering event, then
 * moves the whole queue into one request sent on the IO dispatcher. A failed send posts the batch
 * back to the main thread, where it goes ahead of any events queued since.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.util.Log

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import am.mediastre.mediastreamplatformsdkandroid.api.ApiService

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class VelbeVelCollector {

    /**
     * Non-null only while the periodic ping is scheduled; start and stop use it to avoid stacking
     * timers.
     */
    private var collectorTimer: Timer? = null

    /**
     * Set once by the player constructor from config.environment (DEV picks the dev host, anything
     * else prod); the no-argument constructor leaves it empty.
     */
    internal var TRACK_HOST = ""
    private val TRACK_HOST_PROD = "https://metrics.mediaplatform.example/inbound/v1/event/register/"
    private val TRACK_HOST_DEV = "https://metrics-dev.mediaplatform.example/inbound/v1/event/register/"

    /**
     * Used for both the first delay and the period: 20 * 1000 = 20000 ms between ticks.
     */
    private val PING_INTERVAL_SECONDS = 20
    /**
     * Pending events, oldest first. track() swaps in a fresh array when it sends, and
     * requeueEvents() replaces it with a merged one.
     */
    internal var eventsJsonArray = JSONArray()
    internal val TAG = "MP-Debug"
    private var mdstrm: VelbeVel? = null
    private var config: VelbeVelConfig? = null
    private var msContentId: String? = null

    /**
     * Tells addPlayingEvent which follow-up event to record after the playing snapshot.
     */
    enum class EventName {
        PAUSE, SEEK, ENDED, NONE
    }

    /**
     * Replaces only config and content ID; TRACK_HOST and the running timer keep the values set at
     * construction.
     */
    fun setNewConfig(config: VelbeVelConfig?, contentId: String?){
        this.config = config
        this.msContentId = contentId
    }

    /**
     * Starts the 20-second ping right away, so a collector built this way keeps running until
     * stopCollector() is called.
     */
    constructor(player: VelbeVel, config: VelbeVelConfig, contentId: String?) {
        this.mdstrm = player
        this.config = config
        TRACK_HOST = if (config.environment === VelbeVelConfig.Environment.DEV) TRACK_HOST_DEV else TRACK_HOST_PROD
        this.msContentId = contentId
        startCollector()
    }

    /**
     * Leaves player and config null and starts no timer. fillBasicData then returns null for every
     * event.
     */
    constructor()


    /**
     * Like the other add methods, this silently drops the event when fillBasicData finds an ID
     * missing.
     */
    fun addPlayerLoadEvent(time: Long?) {
        try {
            if (isLocalSource()) return

            val event = JSONObject()
            val data = fillBasicData(JSONObject()) ?: return

            data.put("player_loading_time", time)

            event.put("name", "player_loaded")
            event.put("data", data)
            addDateAndAccount(event)
            eventsJsonArray.put(event)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    fun addPlayEvent(position: Long) {
        try {
            if (isLocalSource()) return

            val event = JSONObject()
            val data = fillBasicData(JSONObject()) ?: return

            // Negative positions are clamped, so -500 is sent as 0.
            data.put("position", if (position < 0) 0L else position)

            event.put("name", "play")
            event.put("data", data)
            addDateAndAccount(event)

            eventsJsonArray.put(event)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    fun addPauseEvent(position: Long) {
        try {
            if (isLocalSource()) return

            val event = JSONObject()
            val data = fillBasicData(JSONObject()) ?: return

            data.put("position", if (position < 0) 0L else position)

            event.put("name", "pause")
            event.put("data", data)
            addDateAndAccount(event)

            eventsJsonArray.put(event)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    fun addContentEndEvent(position: Long?) {
        try {
            if (isLocalSource()) return

            val event = JSONObject()
            val data = fillBasicData(JSONObject()) ?: return

            // With a null position, org.json's put removes the key, so the event carries no
            // position field.
            data.put("position", position)

            event.put("name", "content_end")
            event.put("data", data)
            addDateAndAccount(event)

            eventsJsonArray.put(event)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Builds a playing snapshot from the player's state, then optionally appends a pause,
     * content-end or seek event.
     */
    fun addPlayingEvent(currentTime: Long, anotherEvent: EventName) {
        try {
            if (isLocalSource()) return
            // Without a player there is no position, duration or ad state, so no event is built.
            if (mdstrm == null || mdstrm?.msPlayer == null ) {
                return
            }
            // Read before the branches so the same value serves as both the VOD position and the
            // position of a following pause event.
            val fixedCurrentTime = (mdstrm?.let{ it.fixedCurrentTime }) ?: 0L
            if (mdstrm != null) {
                if (mdstrm?.msPlayer != null){
                    // Playing snapshots are skipped entirely during ads, including any follow-up
                    // event.
                    val isPlayingAd = mdstrm?.msPlayer?.isPlayingAd() ?: false
                    if (isPlayingAd) return
                }
            }
            val event = JSONObject()
            val data = fillBasicData(JSONObject()) ?: return
            if (mdstrm?.currentMediaConfig?.type === VelbeVelConfig.VideoTypes.VOD) {
                data.put("position", fixedCurrentTime)
                // Time since the previous snapshot, for example 45000 - 25000 = 20000. The stored
                // value is then moved forward so the next snapshot measures from here.
                val relativeTime = currentTime - (mdstrm?.previousCurrentTime)!!
                mdstrm?.previousCurrentTime = currentTime
                data.put("relative_streamed_time", relativeTime)
                data.put("duration", mdstrm?.let{ it.msPlayer?.getDuration() })
                data.put("content_resolution", mdstrm?.resolution)
                data.put("screen_resolution", mdstrm?.screenResolution)

            } else if (mdstrm?.currentMediaConfig?.type === VelbeVelConfig.VideoTypes.LIVE) {
                // For a live stream the position is only added when the timeline is non-empty.
                // With currentPosition 90000 and a period positionInWindowMs of 5000, it reports
                // 85000.
                val currentPosition = mdstrm?.msPlayer?.getCurrentPosition()
                mdstrm?.msPlayer?.getCurrentTimeline()?.let {
                    if (!it.isEmpty) {
                        // Position relative to the start of the current period in the live window
                        val livePosition = if (
                            mdstrm?.msPlayer?.getCurrentPeriodIndex() != null &&
                            mdstrm?.period != null
                        ) currentPosition?.minus(it.getPeriod(mdstrm?.msPlayer!!.getCurrentPeriodIndex(), mdstrm?.period!!).positionInWindowMs) else currentPosition
                        data.put("position", livePosition)
                        val relativeTime = currentTime - (mdstrm?.previousCurrentTime)!!
                        mdstrm?.previousCurrentTime = currentTime
                        data.put("relative_streamed_time", relativeTime)
                        data.put("content_resolution", mdstrm?.resolution)
                        data.put("screen_resolution", mdstrm?.screenResolution)
                    }
                }
            }
            // The same bitrate value goes under an audio or a video key, depending on playerType.
            if (mdstrm?.currentMediaConfig?.playerType === VelbeVelConfig.PlayerType.AUDIO) {
                data.put("content_audio_bitrate", mdstrm?.bitrate)
            } else {
                data.put("content_video_bitrate", mdstrm?.bitrate)
            }
            data.put("bandwidth", mdstrm?.bandwidth)

            event.put("name", "playing")
            event.put("data", data)
            addDateAndAccount(event)

            eventsJsonArray.put(event)

            // PAUSE and ENDED flush at once through track(). track() rechecks isPlaying and may
            // queue its own snapshot before sending. SEEK only queues.
            when (anotherEvent) {
                EventName.PAUSE -> {
                    addPauseEvent(fixedCurrentTime)
                    this.track()
                }

                EventName.ENDED -> {
                    addContentEndEvent(mdstrm?.let { it.msPlayer?.getDuration() })
                    this.track()
                }

                EventName.SEEK -> {
                    addSeekEvent(
                        mdstrm?.let { it.msPlayer?.getCurrentPosition() },
                        currentTime
                    )
                }

                else -> {}
            }
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Posts to the main looper and returns at once, so the runnable runs later on the main thread.
     */
    fun runOnUiThread(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }

    fun addBufferingEvent(position: Long?, bufferingTime: Long?) {
        try {
            if (isLocalSource()) return
            val event = JSONObject()
            val data = fillBasicData(JSONObject()) ?: return

            data.put("position", position)
            data.put("buffering_time", bufferingTime)

            event.put("name", "buffering")
            event.put("data", data)
            addDateAndAccount(event)
            eventsJsonArray.put(event)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * The seek target and its origin are both optional. Null values drop their keys from the
     * event.
     */
    fun addSeekEvent(position: Long?, fromPosition: Long?) {
        try {
            if (isLocalSource()) return
            val event = JSONObject()
            val data = fillBasicData(JSONObject()) ?: return

            data.put("position", position)
            data.put("from_position", fromPosition)

            event.put("name", "seek")
            event.put("data", data)
            addDateAndAccount(event)
            eventsJsonArray.put(event)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    fun startCollector() {
        startCollectorPing()
    }

    fun stopCollector() {
        stopCollectorPing()
    }

    /**
     * Fills the fields every event shares and returns the same object. Returning null means
     * playback, session or unique ID is missing, and callers treat that as a reason to skip the
     * event.
     */
    private fun fillBasicData(json: JSONObject): JSONObject? {
        return try {
            val playbackId = mdstrm?.pbId
            val sessionId = mdstrm?.sId
            val uniqueId = mdstrm?.uId
            val profileId = config?.profileID
            
            if (playbackId == null || sessionId == null || uniqueId == null) {
                if (config?.isDebug == true) Log.w(TAG, "fillBasicData: Missing required IDs - playbackId: $playbackId, sessionId: $sessionId, uniqueId: $uniqueId")
                return null
            }

            // The profile ID is optional, while the three IDs above are required.
            if (profileId != null) json.put("profile_id", profileId)
            json.put("timestamp", getFormatedCurrentDate())
            json.put("playback_id", playbackId)
            json.put("session_id", sessionId)
            json.put("unique_id", uniqueId)
            json
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
            return null
        }
    }

    /**
     * Adds the envelope fields. The content ID falls back to config.id when no content ID was
     * given, and a null account ID omits the key.
     */
    private fun addDateAndAccount(json: JSONObject) {
        var contentId = msContentId
        if (contentId == null) {
            contentId = config?.id
        }
        try {
            json.put("date", getFormatedCurrentDate())
            json.put("account_id", config?.accountID)
            json.put("content_id", contentId)
        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Builds a new formatter on each call. In UTC, the Z pattern prints the offset as +0000.
     */
    fun getFormatedCurrentDate(): String {
        val now = Calendar.getInstance().time
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        df.timeZone = TimeZone.getTimeZone("UTC")
        return df.format(now)
    }

    private fun startCollectorPing() {
        try {
            // A cancelled java.util.Timer cannot be rescheduled, so a new one is created after
            // each stop.
            if (collectorTimer == null) {
                collectorTimer = Timer()
                collectorTimer!!.schedule(
                    CollectorTask(),
                    (PING_INTERVAL_SECONDS * 1000).toLong(),
                    (PING_INTERVAL_SECONDS * 1000).toLong()
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    private fun stopCollectorPing() {
        try {
            if (collectorTimer != null) {
                collectorTimer!!.cancel()
                // Purges the cancelled task, then clears the field so a later startCollector() can
                // create a fresh timer.
                collectorTimer!!.purge()
                collectorTimer = null
            }
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Returns false when there is no active network or when any lookup throws.
     */
    private fun isNetworkAvailable(context: Context): Boolean {
        var isNetworkAvailable = false
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (cm!!.activeNetworkInfo != null) {
                isNetworkAvailable = cm.activeNetworkInfo!!.isConnected
            }
        } catch (e: Exception) {
        }
        return isNetworkAvailable
    }

    /**
     * Any non-null src in config counts as local, and every event path is then skipped.
     */
    private fun isLocalSource(): Boolean {
        return config?.src != null
    }

    /**
     * Runs on the main thread when called from CollectorTask. It may append current playing or
     * buffering snapshots, then sends the queue if conditions allow.
     */
    fun track() {
        try {
            // Tracking is disabled only by an explicit false. A null config does not stop it here.
            if (config != null && config?.trackEnable == false) return
            if (isLocalSource()) return
            val event = JSONObject()
            if (mdstrm != null) {
                if (mdstrm?.isPlaying == true) {
                    if (mdstrm?.currentMediaConfig?.type === VelbeVelConfig.VideoTypes.VOD) {
                        mdstrm?.let {
                            addPlayingEvent(
                                it.fixedCurrentTime, EventName.NONE
                            )
                        }
                    } else if (mdstrm?.currentMediaConfig?.type === VelbeVelConfig.VideoTypes.LIVE) {
                        val currentPosition = mdstrm?.msPlayer?.getCurrentPosition()
                        mdstrm?.msPlayer?.getCurrentTimeline()?.let {
                            if (!it.isEmpty) {
                                var livePosition = if (currentPosition != null) {
                                    if (mdstrm?.msPlayer?.getCurrentPeriodIndex() != null && mdstrm?.period != null) {
                                        currentPosition.minus(
                                            it.getPeriod(
                                                mdstrm?.msPlayer!!.getCurrentPeriodIndex(),
                                                mdstrm?.period!!
                                            ).positionInWindowMs
                                        )
                                    } else {
                                        currentPosition
                                    }
                                } else null
                                if (livePosition != null) {
                                    addPlayingEvent(livePosition, EventName.NONE)
                                }
                            }
                        }
                    }
                }
                if (mdstrm?.isBuffering == true) {
                    val now = System.currentTimeMillis()
                    // Reports the buffering time since the last tick and resets the start. For
                    // example, init 10000 and now 16000 report 6000, and the next tick measures
                    // from 16000.
                    val bufferingTime = now - mdstrm!!.bufferingInit!!
                    mdstrm?.let{addBufferingEvent(it.currentPosition, bufferingTime)}
                    mdstrm!!.bufferingInit = System.currentTimeMillis()
                }
            }
            Log.w(TAG, "AnalyticsTrack: $eventsJsonArray")
            // When the queue is empty, the player or context is missing, or there is no
            // connection, nothing is sent and the events wait for a later tick.
            if (eventsJsonArray.length() > 0 && mdstrm != null && mdstrm?.playerContext != null && isNetworkAvailable(
                    mdstrm?.playerContext!!
                )
            ) {
                updateDateField()
                // The batch leaves the queue here, so events recorded meanwhile start a new queue.
                val batch = eventsJsonArray
                eventsJsonArray = JSONArray()
                event.put("data", batch)
                // The send runs outside the caller's thread. track() returns before the response
                // arrives.
                GlobalScope.launch {
                    sendData(event)
                }
            }

        } catch (e: JSONException) {
            Log.e(TAG, e.toString())
        }
    }

    /**
     * Stamps a send-time date on queued events whose date is missing or empty. optString returns
     * an empty string for a missing key, so both cases match.
     */
    private fun updateDateField(){
        var dateString = getFormatedCurrentDate()

        for (i in 0 until eventsJsonArray.length()) {
            val jsonObject = eventsJsonArray.getJSONObject(i)
            if (jsonObject.optString("date") == "") {
                jsonObject.put("date", dateString)
            }
        }
    }

    /**
     * Rebuilds the queue as the failed batch followed by the current events. For example, batch
     * [a,b] and queue [c] become [a,b,c].
     */
    private fun requeueEvents(batch: JSONArray?) {
        if (batch == null) return
        val merged = JSONArray()
        for (i in 0 until batch.length()) merged.put(batch.opt(i))
        for (i in 0 until eventsJsonArray.length()) merged.put(eventsJsonArray.opt(i))
        eventsJsonArray = merged
    }

    /**
     * The body is the envelope built by track(), with the batch under "data".
     */
    private suspend fun sendData(data: JSONObject) {
        withContext(Dispatchers.IO) {
            try {
                val jsonData = data.toString()
                Log.w(TAG, "jsonData: $jsonData")
                val requestBody = jsonData.toRequestBody("application/json".toMediaType())

                // The base URL comes from a new default VelbeVelConfig, and TRACK_HOST is
                // passed as the full event endpoint.
                val apiService =
                    ApiService.invoke(VelbeVelConfig().environment?.url!!)
                val response = apiService.setEvent(TRACK_HOST, requestBody)

                if (response.isSuccessful) {
                    Log.w(TAG, response.toString())
                    // The sent events left the queue when the batch was taken. On error or
                    // exception they are put back ahead of newer events and resent with the next batch.
                } else {
                    Log.e(TAG, "API Error: ${response.errorBody()}")
                    // The batch goes back through the main looper, so the merge happens on the
                    // same thread that track() uses when it takes the queue.
                    runOnUiThread { requeueEvents(data.optJSONArray("data")) }
                }
            } catch (e: Exception) {
                Log.e(TAG, "API Error: $e")
                runOnUiThread { requeueEvents(data.optJSONArray("data")) }
            }
        }
    }

    /**
     * Bridges the Timer's background thread to the main thread, so every tick calls track() on the
     * main looper.
     */
    inner class CollectorTask : TimerTask() {
        override fun run() {
            runOnUiThread { this@VelbeVelCollector.track() }
        }
    }
}
