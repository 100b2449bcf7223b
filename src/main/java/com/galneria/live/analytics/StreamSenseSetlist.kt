/*
 * Turns player events into StreamSense calls and Firebase analytics events for one Video, tracking
 * ads and content separately. onEvent is the single entry point. It refreshes the program fields
 * from the Video and works out whether the stream is live. It then routes by player type to
 * private handlers, which send play, pause and stop notices through the StreamSenseMessages
 * singleton and Firebase events through AnalyticsHelper. First-play flags tie the handlers
 * together, so a pause or finish counts only after a play, and handler timers throttle the play
 * and pause Firebase events. For ads, READY starts a background thread that polls the position
 * each second and sends 25, 50 and 75 percent marks. COMPLETED, ERROR or DESTROYED stops that
 * thread, and COMPLETED may also send 100 percent.
 */
package com.galneria.live.analytics

import android.os.Handler
import android.text.TextUtils
import android.util.Log
import com.galneria.live.modelo.Video
import com.cyvirix.video.comun.VideoInfoComun
import com.cyvirix.video.extras.Flavors
import com.cyvirix.video.extras.iLog
import com.cyvirix.video.model.PlayerEvent
import com.cyvirix.video.model.PlayerEvents
import com.cyvirix.video.model.VideoPlayer
import java.util.Locale
import kotlin.concurrent.thread

/**
 * The handler flags below are plain fields changed from onEvent; only the ad polling state is
 * shared with a background thread, which is why that part is locked or volatile.
 */
class StreamSenseSetlist(private val mProgram: Video) : PlayerEvents {

    private val tag = "StreamSense"

    private val senseMessages: StreamSenseMessages
    /**
     * Set by adStarted and cleared by adFinished; while it is false, ad pauses and ad completions
     * send nothing to StreamSense.
     */
    private var adFirstPlay = false
    /**
     * True between a content play and its completion; videoPaused ignores pauses while it is
     * false, and whenever it is false the next play sends a firstPlay Firebase event.
     */
    private var contentFistPlay = false
    private var allAdsDisplayed = false
    private var videoContentFinished = false

    /**
     * Length threshold for the content media type: a VOD longer than this gets 112, otherwise 111.
     */
    private val mins10 = 600000
    private var isLive = false
    private var nombreVideo = ""
    //for firebase:
    private var mScreen = ""
    private var canal = ""
    private var programa = ""

    //IT check the progress here (adds and content)
    val progressValues = mutableListOf(25, 50, 75)
    /**
     * Ad marks still to be sent, in ascending order; each mark is removed once sent, and
     * checkAdProgress refills the list only when the ad title changes. It is touched by both
     * onEvent and the polling thread, so it is read and written under adLock.
     */
    var progressValuesAds = mutableListOf(25, 50, 75)
    private var stop = false
    /**
     * Cleared when an ad poller starts and set by breakAdProgressChecking; volatile so the polling
     * thread sees the change on its next loop check.
     */
    @Volatile
    private var stopAd = false
    private val adLock = Any()
    /**
     * Generation counter for ad pollers: each checkAdProgress call bumps it, and a thread whose
     * captured value no longer matches exits, so a second READY retires the earlier thread.
     */
    @Volatile
    private var adRun = 0

    /**
     * Title of the ad whose marks are held in progressValuesAds; an ad READY with a different
     * title resets the list.
     */
    var videoAdTitle = "TOKEN_INICIAL"
    private val handlerPlay = Handler()
    private val handlerPause = Handler()
    /**
     * timerPlay and timerPause gate the play and pause Firebase events: sending clears the flag,
     * and every call posts a reset after delay, so repeats inside that window are dropped.
     */
    private var timerPlay = true
    private var timerPause = true
    private val delay = 3000 //milliseconds

    /**
     * resetInstance is called before getInstance, so senseMessages is the instance obtained after
     * the reset.
     */
    init {
        StreamSenseMessages.resetInstance()
        senseMessages = StreamSenseMessages.getInstance()
        Log.i(tag, "Nueva instancia del StreamSense")
    }

    private fun adStarted(adPlayer: VideoPlayer) {
        // Without ad metadata nothing is sent, not even the StreamSense play, and adFirstPlay
        // stays unchanged.
        adPlayer.adMetadata ?: return
        val tags: MutableMap<String, String> = mutableMapOf("ns_st_cl" to adPlayer.lenght.toString())
        // Ad media type code sent to StreamSense, chosen by the ad type
        val mediaType: Int
        // Type 0 maps to 211, 1 to 212 and 2 to 213; any other value falls back to 211.
        when (adPlayer.adMetadata?.type) {
            0 -> mediaType = 211
            2 -> mediaType = 213
            1 -> mediaType = 212
            else -> mediaType = 211
        }
        senseMessages.notificarAdPlay(tags, mediaType)
        // The firstPlay_AD Firebase event goes out only on the first play since the last
        // adFinished; later resumes only notify StreamSense.
        if (!adFirstPlay) {
            val title = adPlayer.adMetadata?.title ?: "Unknown Ad"
            Log.i(tag, "Sending Event: First Play, ${adPlayer.adMetadata?.title}")
            AnalyticsHelper.sendEventVideoFirebaseAnalytics("firstPlay_AD", title, "false", mScreen, canal, programa)
        }
        adFirstPlay = true
    }

    private fun videoStarted(contentPlayer: VideoPlayer) {

        // The length is also stored in VideoInfoComun before anything is sent.
        val lenght = contentPlayer.lenght
        VideoInfoComun.setVideoLength(lenght)

        // Content media type code sent to StreamSense: live, VOD or long-form VOD
        val mediaType: Int = when (contentPlayer.videoType) {
            VideoPlayer.VideoType.Live -> 113
            VideoPlayer.VideoType.Vod -> {
                // Example: a VOD of length 900000 is over mins10 and gets 112; one of exactly
                // 600000 is not greater and gets 111.
                if (contentPlayer.lenght > mins10) {
                    112
                } else {
                    111
                }
            }
            else -> 111
        }

        // Example: plays at 0 s and 1 s send only the first event; the reset posted at 0 s fires
        // at 3 s, so a play at 3.5 s is sent again.
        if (timerPlay) {
            timerPlay = false
            AnalyticsHelper.sendEventVideoFirebaseAnalytics("Player play Action", nombreVideo, if (isLive) "true" else "false", mScreen, canal, programa)
        }

        handlerPlay.postDelayed({
            timerPlay = true
        }, delay.toLong())

        val tags: MutableMap<String, String> = mutableMapOf()
        // A negative length is clamped to 0 in the clip-length tag.
        tags["ns_st_cl"] = if (lenght < 0) {
            "0"
        } else {
            lenght.toString()
        }

        tags["ns_st_pr"] = nombreVideo     //program
        tags["ns_st_ep"] = "*null"
        tags["ns_st_ui"] = "manual"
        // The content id and the uppercased c3 value both reuse the program name stored just
        // above, so this order must stay.
        tags["ns_st_ci"] = tags["ns_st_pr"]!!      //videoCI
        tags["ns_st_cu"] = contentPlayer.url ?: ""
        tags["c1"] = "19"
        tags["c2"] = "COMSCORE_CLIENT_ID"
        tags["c3"] = tags["ns_st_pr"]!!.uppercase(Locale.getDefault())// videoTitle
        tags["c4"] = "*null"
        tags["c6"] = "*null"
        tags["ns_st_st"] = (if (TextUtils.isEmpty(mProgram.channelName)) mProgram.firebase_canal else mProgram.channelName).toString()    //TAG : ns_st_st = studio, guarda el nombre del canal. No confundir con firebase tag.
        tags["ns_st_pu"] = "Example Broadcaster"
        tags["ns_st_ge"] = "*null"
        tags["ns_st_ddt"] = "*null"   // videoDate
        tags["ns_st_tdt"] = "*null"   //videoDate
        tags["ns_st_ce"] = "*null"
        tags["ns_st_ia"] = "0"
        tags["ns_st_sn"] = "*null"
        tags["ns_st_en"] = "*null"
        tags["ns_st_mp"] = contentPlayer.playerName ?: ""
        tags["ns_st_mv"] = "1.0"
        tags["ns_st_ty"] = mediaType.toString()   //TAG : ns_st_ty = mediatype. Ej: live, etc.
        // The media type goes both as the ns_st_ty tag and as a separate argument.
        senseMessages.notificarContentPlay(tags, mediaType)

        // contentFistPlay is set only after this check, so the firstPlay event fires once per
        // play-through; videoFinished clears it again, and videoContentFinished is cleared here so
        // the next completion sends its stop.
        if (!contentFistPlay) {
            Log.i(tag, "Sending Event: First Play, $nombreVideo")
            AnalyticsHelper.sendEventVideoFirebaseAnalytics(
                "firstPlay_" + if (isLive) "Live" else "VOD",
                nombreVideo, if (isLive) "true" else "false", mScreen, canal, programa
            )
        }
        contentFistPlay = true
        videoContentFinished = false
    }

    /**
     * Ad finished
     */
    private fun adFinished() {
        // Completions without a preceding ad play are ignored; clearing adFirstPlay lets the next
        // ad send its own firstPlay_AD.
        if (!adFirstPlay) return
        senseMessages.stopOrPause(true)
        Log.i(tag, "Ad terminado")
        adFirstPlay = false
    }

    private fun videoFinished() {

        // The stop goes out on the first completion only. videoContentFinished stays true until
        // the next play, so later COMPLETED events skip it.
        if (!videoContentFinished) {
            senseMessages.stopOrPause(true)
            Log.i(tag, "Video terminado")
        }
        videoContentFinished = true
        contentFistPlay = false //This resets the first play for Vod livestream and program Video

        if (allAdsDisplayed) {
            allAdsDisplayed = false
            StreamSenseMessages.destroyInstance()
            Log.i(tag, "Instancia del StreamSensense terminada.")
        }

    }

    private fun videoPaused() {
        // A pause before the first content play, or after completion, sends nothing, because
        // contentFistPlay is false then.
        if (!contentFistPlay) return
        senseMessages.stopOrPause(false)
        Log.i(tag, "video pausa")

        // Same throttle as the play event, applied only to the Firebase event; the StreamSense
        // pause above is sent every time.
        if (timerPause) {
            timerPause = false
            AnalyticsHelper.sendEventVideoFirebaseAnalytics("pause", nombreVideo, if (isLive) "true" else "false", mScreen, canal, programa)
        }

        handlerPause.postDelayed({
            timerPause = true
        }, delay.toLong())
    }

    private fun adPaused(adPlayer: VideoPlayer) {
        if (!adFirstPlay) return
        senseMessages.stopOrPause(false)
        Log.i(tag, "ad pausa")
        // Unlike content pauses, ad pauses are not throttled.
        val title = adPlayer.adMetadata?.title ?: "Unknown Ad"
        AnalyticsHelper.sendEventVideoFirebaseAnalytics("pause", title, "false", mScreen, canal, programa)
    }

    /**
     * Content READY only reports to Firebase; unlike ad READY, it starts no progress poller.
     */
    private fun videoReady() {
        AnalyticsHelper.sendEventVideoFirebaseAnalytics("mediaReady", nombreVideo, if (isLive) "true" else "false", mScreen, canal, programa)
    }

    override fun onEvent(videoPlayer: VideoPlayer, event: PlayerEvent, params: Map<String, *>) {

        // The program fields are read again on every event, so changes to the Video show up in the
        // next event sent.
        mScreen = mProgram.firebase_screen ?: ""
        nombreVideo = mProgram.nombre_video ?: ""
        canal = mProgram.firebase_canal ?: ""
        programa = mProgram.firebase_programa ?: ""
        // Only Live counts as live; VOD and any other type send "false" in the Firebase events.
        isLive = when (videoPlayer.videoType) {
            VideoPlayer.VideoType.Live -> true
            VideoPlayer.VideoType.Vod -> {
                videoPlayer.lenght
                false
            }
            else -> false
        }

        // Ad events drive the ad poller and adFirstPlay; content events drive contentFistPlay and
        // the throttled Firebase events.
        if (videoPlayer.playerType == VideoPlayer.PlayerType.Ad) {
            val title = videoPlayer.adMetadata?.title ?: ""
            when (event) {
                // adFinished runs first, so the StreamSense stop precedes the forced 100 percent
                // check.
                PlayerEvent.COMPLETED -> {
                    adFinished()
                    breakAdProgressChecking(videoPlayer, title, forceSendProgress = true)
                }
                PlayerEvent.PLAYED -> adStarted(videoPlayer)
                PlayerEvent.PAUSED -> adPaused(videoPlayer)
                // READY starts or restarts the background ad poller; ERROR and DESTROYED only stop
                // it, with no 100 percent event.
                PlayerEvent.READY -> checkAdProgress(videoPlayer, title)
                PlayerEvent.ERROR -> breakAdProgressChecking(videoPlayer, nombreVideo)
                PlayerEvent.DESTROYED -> breakAdProgressChecking(videoPlayer, nombreVideo)
                else -> Unit
            }
        } else {

            iLog("STREAMSENSE: $event | $params | ${videoPlayer.position} : ${videoPlayer.lenght}  | ${videoPlayer.playerType}")

            when (event) {
                // Completion sends the StreamSense stop once, then may add a 100 percent Firebase
                // event when the position has reached the full length.
                PlayerEvent.COMPLETED -> {
                    videoFinished()
                    breakVideoProgressChecking(videoPlayer, nombreVideo, forceSendProgress = true)
                }
                PlayerEvent.PLAYED -> videoStarted(videoPlayer)
                PlayerEvent.PAUSED -> videoPaused()
                PlayerEvent.READY -> videoReady()
                PlayerEvent.ERROR -> breakVideoProgressChecking(videoPlayer, nombreVideo)
                PlayerEvent.DESTROYED -> breakVideoProgressChecking(videoPlayer, nombreVideo)
                PlayerEvent.SEEKED -> AnalyticsHelper.sendEventVideoFirebaseAnalytics("doSeek", nombreVideo, if (isLive) "true" else "false", mScreen, canal, programa)
                // The percentage comes from the PROGRESS_UPDATE param supplied with the event.
                PlayerEvent.POSITION_UPDATED -> {
                    AnalyticsHelper.sendEventVideoFirebaseAnalytics(
                        "${params["PROGRESS_UPDATE"]}%", nombreVideo, if (isLive) "true" else "false", mScreen, canal, programa
                    )
                }
                else -> Unit
            }
        }
    }

    private fun breakVideoProgressChecking(videoPlayer: VideoPlayer, videoTitle: String?, forceSendProgress: Boolean = false) {
        // The stop flag is set on every call; the 100 percent check runs only when forced, and
        // only COMPLETED forces it.
        stop = true
        if (forceSendProgress.not()) return
        // Example: length 200000 and position 200000 give 100 and send the event; position 199000
        // gives 99.5, truncated to 99, so nothing is sent.
        if ((100.0f / videoPlayer.lenght * videoPlayer.position).toInt() >= 100) {
            Log.i(tag, "Sending progress " + 100)
            sendProgress(100, videoTitle)
        }
    }

    private fun checkVideoProgress(videoPlayer: VideoPlayer, videoTitle: String?) {
        val handler = Handler()
        thread {
            while (progressValues.isNotEmpty() && !stop) {
                handler.post {
                    val videoLength = videoPlayer.lenght
                    val videoProgress = videoPlayer.position

                    if (videoLength > 0 && videoProgress > 0) {
                        val str = ((100.0f / videoLength * videoProgress).toInt())
                        Log.i(tag, "Checking Content progress: $str")
                        if (Flavors.NATIVO.nombre == "mediastream" && !videoPlayer.isAdPlayingFunc() || Flavors.MEDIAESTREAM.nombre == "mediastream") {
                            if (str > (progressValues.getOrNull(0) ?: -1)) {
                                Log.i(
                                    tag, "Sending progress " + progressValues.getOrNull(0)
                                )
                                when (progressValues.getOrNull(0)) {
                                    25 -> {
                                        sendProgress(25, videoTitle)
                                    }
                                    50 -> {
                                        sendProgress(50, videoTitle)
                                    }
                                    75 -> {
                                        sendProgress(75, videoTitle)
                                    }
                                    100 -> {
                                        sendProgress(100, videoTitle)
                                    }
                                }
                                progressValues.remove(progressValues.getOrNull(0) ?: -1)
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            Log.i(tag, "Checking progress thread finished")
        }
    }

    private fun breakAdProgressChecking(videoPlayer: VideoPlayer, videoTitle: String?, forceSendProgress: Boolean = false) {
        // stopAd is set before the early return, so ERROR and DESTROYED end the poller even
        // without a forced send.
        stopAd = true
        if (forceSendProgress.not()) return
        if (Flavors.NATIVO.nombre == "mediastream" && (100.0f / videoPlayer.lenght * videoPlayer.position).toInt() >= 100) {
            Log.i(tag, "Sending progress " + 100)
            sendProgress(100, videoTitle)
        }
    }

    private fun checkAdProgress(videoPlayer: VideoPlayer, videoTitle: String?) {
        // The list reset, stop flag and counter change happen under one lock, so the polling
        // thread never sees a new run number paired with the old list.
        val run = synchronized(adLock) {
            // The same ad reported READY again keeps its remaining marks, so marks already sent
            // are not repeated; a new title starts again from 25.
            if (videoAdTitle != videoTitle) {
                progressValuesAds = arrayListOf(25, 50, 75)
                videoAdTitle = videoTitle ?: ""
            }
            stopAd = false
            ++adRun
        }
        thread {
            // The loop ends when all marks are sent, when stopAd is set, or when a newer call has
            // bumped adRun.
            while (synchronized(adLock) { progressValuesAds.isNotEmpty() } && !stopAd && run == adRun) {
                val videoLength = videoPlayer.lenght
                val videoProgress = videoPlayer.position
                VideoInfoComun.setVideoLength(videoLength)
                // Zero length or position is skipped, which also keeps the division from running
                // on a zero length.
                if (videoLength > 0 && videoProgress > 0) {
                    val str = ((100.0f / videoLength * videoProgress).toInt())
                    Log.i(tag, "Checking Ad progress: $str")
                    synchronized(adLock) {
                        // A mark is sent only when the percent is strictly greater, and only one
                        // per pass. At 60 percent with [25, 50, 75], the first pass sends 25 and
                        // the next, a second later, sends 50. run is checked again inside the lock
                        // so a retired thread cannot send after a newer one has reset the list.
                        if (run == adRun && str > (progressValuesAds.getOrNull(0) ?: -1)) {
                            Log.i(tag, "Sending progress " + progressValuesAds.getOrNull(0))
                            when (progressValuesAds.getOrNull(0)) {
                                25 -> {
                                    sendProgress(25, videoTitle)
                                }
                                50 -> {
                                    sendProgress(50, videoTitle)
                                }
                                75 -> {
                                    sendProgress(75, videoTitle)
                                }
                                100 -> {
                                    sendProgress(100, videoTitle)
                                }
                            }
                            progressValuesAds.remove(progressValuesAds.getOrNull(0) ?: -1)
                        }
                    }

                }
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            Log.i(tag, "Checking progress thread finished")
        }
    }

    /**
     * The Firebase event name is the number with a percent sign, such as "50%"; the live flag and
     * program fields come from the last onEvent.
     */
    private fun sendProgress(progress: Int, videoTitle: String?) {
        AnalyticsHelper.sendEventVideoFirebaseAnalytics(
            progress.toString() + "%", videoTitle, if (isLive) "true" else "false", mScreen, canal, programa
        )
    }
}
