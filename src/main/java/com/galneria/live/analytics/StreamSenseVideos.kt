/*
 * Turns player events into analytics for one program: comScore-style play and stop messages
 * through a shared StreamSenseMessages instance, and Firebase events through AnalyticsHelper.
 * onEvent refreshes the screen, video, channel and program fields from mProgram, then routes ad
 * events and content events to separate handlers. The handlers use first-play flags so that pause
 * and finish events are reported only after a play has been reported. For ads, READY starts a
 * background thread that polls the position once per second and reports the 25, 50 and 75 percent
 * marks. COMPLETED, ERROR or DESTROYED stop that thread.
 */
package com.galneria.live.analytics

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.galneria.live.modelo.Program
import com.meh.rest.http.analy.payloads.TapScreenViewPayload
import com.cyvirix.video.comun.VideoInfoComun
import com.cyvirix.video.extras.iLog
import com.cyvirix.video.extras.Flavors
import com.cyvirix.video.model.PlayerEvent
import com.cyvirix.video.model.PlayerEvents
import com.cyvirix.video.model.VideoPlayer
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class StreamSenseVideos(private val mProgram: Program) : PlayerEvents {

    private val tag = "StreamSense"

    private var nombreVideo:String = ""
    private var mScreen = ""
    private var canal = ""
    private var programa = ""
    /**
     * Both handlers run on the main looper, so the runnables that re-arm timerPlay and timerPause
     * run on the main thread.
     */
    private val handlerPlay = Handler(Looper.getMainLooper())
    private val handlerPause = Handler(Looper.getMainLooper())
    /**
     * These flags throttle events. Each is cleared when its event is sent and set again delay ms
     * (3000) later, so repeats inside that window send nothing.
     */
    private var timerPlay = true
    private var timerPause = true
    private val delay = 3000

    private var adFirstPlay = false
    /**
     * Set by videoStarted and cleared by videoFinished. videoPaused reports nothing while it is
     * false.
     */
    private var contentFistPlay = false
    private var videoContentFinished = false
    private var allAdsDisplayed = false
    private var stop = false
    /**
     * This flag is volatile because the polling thread reads it in its loop condition.
     * breakAdProgressChecking sets it to end that loop.
     */
    @Volatile private var stopAd = false
    private val progressValues = mutableListOf(25, 50, 75)
    /**
     * This list is replaced as a whole rather than refilled. Its reads and removals are wrapped in
     * synchronized(this).
     */
    @Volatile private var progressValuesAds = mutableListOf(25, 50, 75)

    private val senseMessages: StreamSenseMessages

    init {
        // Start from a fresh messages instance for every new player session
        StreamSenseMessages.resetInstance()
        // This field keeps the instance that exists now for the life of this object. The later
        // destroyInstance call in videoFinished does not reassign it.
        senseMessages = StreamSenseMessages.getInstance()
        Log.i(tag, "Nueva instancia del StreamSense")
    }

    private fun adStarted(adPlayer: VideoPlayer) {

        // Ads without metadata report nothing and leave adFirstPlay unchanged.
        if(adPlayer.adMetadata==null)
            return

        val parameters: Map<String, String> = mapOf(
            "ns_st_cl" to adPlayer.lenght.toString()
        )

        // Ad type: 0 = pre-roll, 1 = mid-roll, 2 = post-roll
        when(adPlayer.adMetadata?.type) {
            1 ->
                senseMessages.notificarAdPlay(parameters, 212)
            2 ->
                senseMessages.notificarAdPlay(parameters, 213)
            0 ->
                senseMessages.notificarAdPlay(parameters, 211)
            else ->
                senseMessages.notificarAdPlay(parameters, 211)
        }

        // firstPlay_AD is sent only once until adFinished clears the flag. For example, two PLAYED
        // events during one ad send it once.
        if (!adFirstPlay) {
            val adName = if(adPlayer.adMetadata!=null) adPlayer.adMetadata?.title ?: "Unknown Ad" else "Unknown Ad"
            Log.i(tag, "Sending Event: First Play, ${if(adPlayer.adMetadata!=null) adPlayer.adMetadata?.title else null}")

            AnalyticsHelper.sendEventVideoFirebaseAnalytics("firstPlay_AD", adName, "false", mScreen,canal,programa)
        }
        adFirstPlay = true
    }

    private fun videoStarted(contentPlayer: VideoPlayer) {

        val mLength = contentPlayer.lenght

        var mType = -1

        when(contentPlayer.videoType) {
            VideoPlayer.VideoType.Live ->
                mType = 1
            VideoPlayer.VideoType.Vod ->
                mType = 2
            else -> {
            }
        }

        // The raw type is mapped to a message code. Live gives 113. Vod longer than mins10 gives
        // 112, so a 900000 VOD gives 112 and a 300000 VOD gives 111. Any other type gives 111.
        when(mType) {
            1 -> mType = 113
            2 -> {
                mType = if (contentPlayer.lenght > mins10) 112 else 111
            }
            else -> mType = 111
        }

        // A "Player play Action" event is sent only when no play was reported in the last 3000 ms.
        if (timerPlay) {
            timerPlay = false

            AnalyticsHelper.sendEventVideoFirebaseAnalytics("Player play Action", nombreVideo, if(isLive)"true" else "false", mScreen,canal,programa)

        }

        handlerPlay.postDelayed({
            timerPlay = true
        }, delay.toLong())

        // A negative length is sent as "0". ns_st_st uses channelName unless it is null or empty,
        // and then falls back to firebase_canal. A null there becomes the text "null" through
        // toString.
        val parameters: Map<String, String> = mapOf(
            "ns_st_cl" to if (mLength < 0) "0" else mLength.toString(),
            "ns_st_pr" to nombreVideo,
            "ns_st_ep" to "*null",
            "ns_st_ui" to "manual",
            "ns_st_ci" to nombreVideo,
            "ns_st_cu" to (contentPlayer.url ?: ""),
            "c1" to "19",
            "c2" to "YOUR_COMSCORE_C2_ID",
            "c3" to nombreVideo.uppercase(Locale.getDefault()),
            "c4" to "*null",
            "c6" to "*null",
            "ns_st_st" to (if (TextUtils.isEmpty(mProgram.channelName)) mProgram.firebase_canal else mProgram.channelName).toString(),
            "ns_st_pu" to "Example Broadcaster",
            "ns_st_ge" to "*null",
            "ns_st_ddt" to "*null",
            "ns_st_tdt" to "*null",
            "ns_st_ce" to "*null",
            "ns_st_ia" to "0",
            "ns_st_sn" to "*null",
            "ns_st_en" to "*null",
            "ns_st_mp" to (contentPlayer.playerName ?: ""),
            "ns_st_mv" to "1.0",
            "ns_st_ty" to mType.toString()
        )

        senseMessages.notificarContentPlay(parameters, mType)

        if (timerPlay) {
            timerPlay = false

            AnalyticsHelper.sendEventVideoFirebaseAnalytics("Player play Action", nombreVideo, if(isLive)"true" else "false", mScreen, canal, programa)
        }

        handlerPlay.postDelayed({
            timerPlay = true
        }, delay.toLong())

        // The first PLAYED of a content run sends firstPlay_Live or firstPlay_VOD. Later plays
        // skip this until videoFinished resets contentFistPlay.
        if (!contentFistPlay) {

            Log.i(tag, "Sending Event: First Play, $nombreVideo")

            AnalyticsHelper.sendEventVideoFirebaseAnalytics("firstPlay_" + if (isLive) "Live" else "VOD", nombreVideo, if(isLive)"true" else "false", mScreen, canal, programa)
        }

        contentFistPlay = true
        // Clearing this lets the next videoFinished send a stop message again.
        videoContentFinished = false
    }

    private fun adFinished() {

        // An ad that never reported a play sends no stop.
        if (!adFirstPlay) {
            return
        }

        senseMessages.stopOrPause(true)

        Log.i(tag, "Ad terminado")

        // Clearing this lets the next ad send firstPlay_AD again.
        adFirstPlay = false
    }

    private fun videoFinished() {

        // This guard makes repeated COMPLETED events send only one stop per run. Only videoStarted
        // re-arms it.
        if (!videoContentFinished) {
            senseMessages.stopOrPause(true)
            Log.i(tag, "Video terminado")
        }

        @Suppress("LiftReturnOrAssignment")
        videoContentFinished = true

        contentFistPlay = false

        if(allAdsDisplayed) {
            allAdsDisplayed = false
            StreamSenseMessages.destroyInstance()
            Log.i(tag, "Instancia del StreamSensense terminada.")
        }
    }

    private fun videoPaused() {

        // A pause before any content play is ignored, and so is a pause after the content
        // finished.
        if (!contentFistPlay) {
            return
        }

        senseMessages.stopOrPause(false)

        Log.i(tag, "video pausa")

        // This applies the same 3000 ms throttle as play, but through timerPause and handlerPause.
        if (timerPause) {
            timerPause = false
            AnalyticsHelper.sendEventVideoFirebaseAnalytics("pause", nombreVideo, if(isLive)"true" else "false",mScreen, canal, programa)
        }

        handlerPause.postDelayed({
            timerPause = true
        }, delay.toLong())
    }

    private fun adPaused(adPlayer: VideoPlayer) {

        if (!adFirstPlay) {
            return
        }

        senseMessages.stopOrPause(false)

        Log.i(tag, "ad pausa")

        val adName = if(adPlayer.adMetadata!=null) adPlayer.adMetadata?.title ?: "Unknown Ad" else "Unknown Ad"

        AnalyticsHelper.sendEventVideoFirebaseAnalytics("pause", adName, "false", mScreen,canal,programa)
    }

    private fun videoReady() {
        AnalyticsHelper.sendEventVideoFirebaseAnalytics("mediaReady", nombreVideo, if(isLive)"true" else "false",mScreen, canal, programa)
    }

    /**
     * Holds 600000, which is ten minutes if lengths are in milliseconds, the unit the PAUSED
     * handler assumes for position. It is only read from event handlers, after construction.
     */
    private val mins10 = 600000

    private var isLive = false

    override fun onEvent(videoPlayer: VideoPlayer, event: PlayerEvent, params: Map<String, Any>) {

        // The fields are re-read from mProgram on every event, so the helpers and sendProgress use
        // the latest program values.
        mScreen = mProgram.firebase_screen ?: ""

        nombreVideo = mProgram.nombre_video ?: ""
        canal = mProgram.firebase_canal ?: ""
        programa = mProgram.firebase_programa ?: ""

        when(videoPlayer.videoType) {
            VideoPlayer.VideoType.Live ->
                isLive = true
            else ->
                isLive = false
        }

        // ADS
        if(videoPlayer.playerType == VideoPlayer.PlayerType.Ad) {

            // Falls back to "" when the ad has no metadata or no title.
            val videoTitle = videoPlayer.adMetadata?.title ?: ""

            when(event) {
                PlayerEvent.COMPLETED -> {
                    adFinished()
                    breakAdProgressChecking(videoPlayer, videoTitle,true)
                }
                PlayerEvent.PLAYED ->
                    adStarted(videoPlayer)
                PlayerEvent.PAUSED ->
                    adPaused(videoPlayer)
                // READY starts the per-ad polling thread. The thread stops when COMPLETED, ERROR
                // or DESTROYED calls breakAdProgressChecking.
                PlayerEvent.READY ->
                    checkAdProgress(videoPlayer, videoTitle)
                PlayerEvent.ERROR,
                PlayerEvent.DESTROYED ->
                    breakAdProgressChecking(videoPlayer, nombreVideo, false)
                else -> {
                }
            }

            // Ad events return here and never reach the content handlers below.
            return
        }

        iLog("STREAMSENSE: $event | $params | ${videoPlayer.position} : ${videoPlayer.lenght}  | ${videoPlayer.playerType}")

        when(event) {
            PlayerEvent.COMPLETED -> {
                videoFinished()
                breakVideoProgressChecking(videoPlayer, nombreVideo,true)
            }
            PlayerEvent.PLAYED ->
                videoStarted(videoPlayer)
            PlayerEvent.PAUSED -> {
                videoPaused()
                // Reports the stop point in whole minutes. A position of 150000 ms sends "2".
                TapScreenViewPayload(mProgram.firebase_screen ?: "", "MINUTE_WHEN_STOP_VIDEO_PLAY", TimeUnit.MILLISECONDS.toMinutes(videoPlayer.position).toString(), "STOP_VIDEO_PLAY").send()
            }
            PlayerEvent.READY ->
                videoReady()
            PlayerEvent.ERROR,
            PlayerEvent.DESTROYED ->
                breakVideoProgressChecking(videoPlayer, nombreVideo, false)
            PlayerEvent.SEEKED ->
                AnalyticsHelper.sendEventVideoFirebaseAnalytics("doSeek", nombreVideo, if(isLive)"true" else "false",mScreen, canal, programa)
            // The event name is the PROGRESS_UPDATE param followed by "%". A value of 50 gives
            // "50%".
            PlayerEvent.POSITION_UPDATED ->
                AnalyticsHelper.sendEventVideoFirebaseAnalytics("${params["PROGRESS_UPDATE"]}%", nombreVideo, if(isLive)"true" else "false",mScreen, canal, programa)

            else -> {
            }
        }
    }

    private fun breakVideoProgressChecking(videoPlayer: VideoPlayer, videoTitle: String, sendProgress: Boolean) {
        stop = true

        if(!sendProgress)
            return

        // The percentage is computed in float and then truncated. Length 60000 with position 60000
        // gives 100 and sends "100%". Position 59000 gives 98 and sends nothing.
        val progress = ((100.0f / videoPlayer.lenght) * videoPlayer.position).toInt()
        if(progress >= 100) {
            Log.i(tag, "Sending progress 100")
            sendProgress(100, videoTitle)
        }
    }

    private fun breakAdProgressChecking(videoPlayer: VideoPlayer, videoTitle: String, sendProgress: Boolean) {
        // The polling thread sees this at its next loop check and exits, within about one second.
        stopAd = true

        if(!sendProgress)
            return

        if(Flavors.NATIVO.nombre == "mediastream") {
            val progress = ((100.0f / videoPlayer.lenght) * videoPlayer.position).toInt()
            if (progress >= 100) {
                Log.i(tag, "Sending progress 100")
                sendProgress(100, videoTitle)
            }
        }
    }

    private fun checkAdProgress(videoPlayer: VideoPlayer, videoTitle: String) {

        // This block resets the milestones only after a stop, so a new ad starts again from 25.
        synchronized(this) {
            if (stopAd) {
                stopAd = false
                progressValuesAds = mutableListOf(25, 50, 75)
            }
        }

        // Polls the ad position once per second until all milestones are consumed or the ad stops
        thread {
            // The loop runs until all milestones are sent or stopAd is set. It reads the list
            // under the lock because the main thread may replace it.
            while (synchronized(this@StreamSenseVideos) { progressValuesAds.isNotEmpty() } && !stopAd) {

                val lenght = videoPlayer.lenght

                // The ad length is copied into VideoInfoComun.videoLength on every poll.
                VideoInfoComun.videoLength = lenght

                val position = videoPlayer.position

                // Polls without a positive length and position send nothing, which also avoids
                // dividing by zero.
                if(lenght>0 && position>0) {

                    val progress = ((100.0f / lenght) * position).toInt()

                    Log.i(tag, "Checking Ad progress: $progress")

                    synchronized(this@StreamSenseVideos) {
                        // Only the first milestone is considered on each poll. Length 30000 with
                        // position 8000 gives progress 26, which is above 25, so "25%" is sent and
                        // 25 is removed. The next mark waits for a later poll.
                        if (progress > progressValuesAds.firstOrNull() ?: -1) {

                            if (progressValuesAds.firstOrNull() ?: -1 in listOf<Int>(25, 50, 75, 100)) {

                                sendProgress(progressValuesAds.firstOrNull() ?: -1, videoTitle)

                                if(progressValues.firstOrNull() ?: -1 == 100) {
                                    progressValuesAds = mutableListOf(25, 50, 75)
                                    sendProgress(progressValuesAds.firstOrNull() ?: -1, videoTitle)
                                }

                                Log.i(tag, "Sending progress ${progressValuesAds.getOrNull(0)}")
                            }
                            progressValuesAds.remove(progressValuesAds.firstOrNull() ?: -1)
                        }
                    }
                }

                try {
                    // An interrupt is printed and the loop continues.
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }

            Log.i(tag, "Checking progress thread finished")
        }
    }

    /**
     * The event name is the percentage followed by "%". For example, 75 gives "75%". The other
     * fields are the values onEvent last set.
     */
    private fun sendProgress(progress: Int, videoTitle: String) {
        AnalyticsHelper.sendEventVideoFirebaseAnalytics("$progress%", videoTitle, if(isLive)"true" else "false",mScreen, canal, programa)
    }
}
