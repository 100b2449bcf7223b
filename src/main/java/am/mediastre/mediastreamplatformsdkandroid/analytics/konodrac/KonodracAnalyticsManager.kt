/*
 * Reports media playback events to a remote tracking endpoint as GET query strings, keeping a
 * device id and a rotating session id in shared preferences. Every notify method except
 * notifyDVRModeChanged sends one event through sendEvent, which refreshes or rotates the session
 * id and fires the request on a new thread. Playing starts a one-second main-looper tick that
 * counts played seconds and emits a heartbeat every 50 playing ticks; pause, end and release stop
 * it. Heartbeats and dispose use the last position given to updateCurrentPosition.
 */
package am.mediastre.mediastreamplatformsdkandroid.analytics.konodrac

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID

/**
 * Native analytics tracker for Konodrac.
 * Handles persistent IDs (DID), session rotation (SID), and event tracking.
 */
class KonodracAnalyticsManager(
    context: Context,
    private val datasetId: String,
    private val channel: String,
    private val contentId: String,
    private val userId: String?,
    private val sysEnv: String,
    initialPageType: String
) {
    companion object {
        private const val TAG: String = "KonodracAnalytics"
        private const val TRACK_URL: String = "https://marker.konograma.com/trackcl"
        private const val PREFS_NAME: String = "konodrac_prefs"
        private const val KEY_DID: String = "did"
        private const val KEY_SID: String = "sid"
        private const val KEY_SID_LAST_USED: String = "sid_last_used"
        /**
         * A session ends when no event has been sent for 1,800,000 ms; every event, heartbeats
         * included, resets this clock.
         */
        private const val SESSION_TIMEOUT_MS: Long = 30 * 60 * 1000L // 30 minutes

        // Setting for runs on this machine: the system property "konodrac.server" (e.g.
        // http://127.0.0.1:8080) takes the place of the tracker's host.
        private val trackUrl: String
            get() = System.getProperty("konodrac.server")?.let { "$it/trackcl" } ?: TRACK_URL
    }

    /**
     * Sent unencoded with each event; notifyDVRModeChanged overwrites it with only LIVE or
     * CATCHUP.
     */
    private var pageType = initialPageType

    /**
     * Ticks run on the main thread, so the counters below are changed there while sendEvent may
     * read them from the caller's thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var tickRunnable: Runnable? = null
    /**
     * Counts one per playing tick; pausing keeps it, and only notifyDVRModeChanged sets it back to
     * zero.
     */
    private var secsPlayed = 0
    private var heartbeatTick = 0
    private var isPlaying = false
    /**
     * Makes only the first notifyPlay send firstplay; later ones send play.
     */
    private var hasCalledFirstPlay = false
    private var lastKnownPosition = 0.0

    private val prefs: SharedPreferences = context.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Read once at construction; stored in preferences, so it stays the same across instances and
     * restarts.
     */
    private val did: String = getOrCreateDid()

    private fun getOrCreateDid(): String {
        var id = prefs.getString(KEY_DID, null)
        if (id == null) {
            id = UUID.randomUUID().toString()
            prefs.edit().putString(KEY_DID, id).apply()
        }
        return id
    }

    private fun getOrRefreshSid(): String {
        val now = System.currentTimeMillis()
        val lastUsed = prefs.getLong(KEY_SID_LAST_USED, 0L)
        var sid = prefs.getString(KEY_SID, null)

        // On first run lastUsed is 0, so the gap exceeds the timeout and a new id is built; for
        // example, now = 5,000,000 ms gives "<did>_5000".
        if (sid == null || now - lastUsed >= SESSION_TIMEOUT_MS) {
            // New session
            sid = "${did}_${now / 1000}"
            prefs.edit()
                .putString(KEY_SID, sid)
                .putLong(KEY_SID_LAST_USED, now)
                .apply()
        } else {
            // Refresh timestamp to extend session
            prefs.edit().putLong(KEY_SID_LAST_USED, now).apply()
        }
        return sid
    }

    // ---- PUBLIC API ----

    fun notifyMediaLoaded(position: Double) {
        sendEvent("mloaded", position, "PAUSED")
    }

    fun notifyPlay(position: Double) {
        if (!hasCalledFirstPlay) {
            hasCalledFirstPlay = true
            sendEvent("firstplay", position, "PLAYING")
        } else {
            sendEvent("play", position, "PLAYING")
        }
        isPlaying = true
        // startTimer returns early when a tick is already scheduled, so repeated play calls do not
        // stack timers.
        startTimer()
    }

    fun notifyPause(position: Double) {
        isPlaying = false
        stopTimer()
        sendEvent("pause", position, "PAUSED")
    }

    fun notifyEndPlay(position: Double) {
        isPlaying = false
        stopTimer()
        sendEvent("endplay", position, "PAUSED")
    }

    fun notifySeek(position: Double, playerStatus: String) {
        sendEvent("seek", position, playerStatus)
    }

    fun notifyFullscreen(position: Double, playerStatus: String) {
        sendEvent("fullscreen", position, playerStatus)
    }

    fun notifyMute(position: Double, playerStatus: String) {
        sendEvent("mute", position, playerStatus)
    }

    fun updateCurrentPosition(position: Double) {
        lastKnownPosition = position
    }

    fun notifyDVRModeChanged(isDVR: Boolean) {
        this.pageType = if (isDVR) "CATCHUP" else "LIVE"
        // Reset watch time for the new content type
        secsPlayed = 0
        heartbeatTick = 0
    }

    fun release() {
        isPlaying = false
        stopTimer()
        // No position is passed in, so the last value from updateCurrentPosition is reported, or
        // 0.0 if it was never called.
        sendEvent("dispose", lastKnownPosition, "PAUSED")
    }

    // ---- TIMER ----

    private fun startTimer() {
        if (tickRunnable != null) return
        tickRunnable = object : Runnable {
            override fun run() {
                if (isPlaying) {
                    secsPlayed++
                    heartbeatTick++
                    if (heartbeatTick >= 50) {
                        sendEvent("mhb", lastKnownPosition, "PLAYING")
                        heartbeatTick = 0
                    }
                }
                // Reschedules itself each second until stopTimer removes it.
                handler.postDelayed(this, 1000)
            }
        }
        handler.postDelayed(tickRunnable!!, 1000)
    }

    private fun stopTimer() {
        tickRunnable?.let { handler.removeCallbacks(it) }
        tickRunnable = null
    }

    // ---- NETWORKING ----

    private fun sendEvent(event: String, position: Double, status: String) {
        val sid = getOrRefreshSid()
        val params = StringBuilder()
        params.append("event=$event")
        // datasetId, pageType, sysEnv, status and event go in unencoded; only cid, channel and uid
        // pass through enc.
        params.append("&dataset=$datasetId")
        params.append("&cid=${enc(contentId)}")
        params.append("&channel=${enc(channel)}")
        params.append("&pageType=$pageType")
        params.append("&sysEnv=$sysEnv")
        params.append("&secsPlayed=$secsPlayed")
        params.append("&playerStatus=$status")
        // Truncates toward zero, so 12.9 becomes 12.
        params.append("&currentPosition=${position.toInt()}")
        params.append("&did=${this.did}")
        params.append("&sid=$sid")
        // Current milliseconds make each URL unique.
        params.append("&cb=${System.currentTimeMillis()}")
        // uid is left out when userId is null or blank.
        userId?.takeIf { it.isNotBlank() }?.let {
            params.append("&uid=${enc(it)}")
        }

        val url = "$trackUrl?$params"
        Log.d(TAG, "Sending event: $event | $url")

        // Each event gets its own thread, so requests can finish in a different order from their
        // calls.
        Thread {
            var urlConnection: HttpURLConnection? = null
            try {
                urlConnection = URL(url).openConnection() as HttpURLConnection
                urlConnection.requestMethod = "GET"
                urlConnection.connectTimeout = 5000
                urlConnection.readTimeout = 5000
                urlConnection.connect()
                // The request is only sent once the response is asked for.
                Log.d(TAG, "Sent event $event: ${urlConnection.responseCode}")
            } catch (e: Exception) {
                Log.w(TAG, "Failed to send event $event: ${e.message}")
            } finally {
                // Runs on success and failure alike.
                urlConnection?.disconnect()
            }
        }.start()
    }

    /**
     * Form encoding: a space becomes "+", and reserved characters become percent escapes.
     */
    private fun enc(value: String): String = URLEncoder.encode(value, "UTF-8")
}
