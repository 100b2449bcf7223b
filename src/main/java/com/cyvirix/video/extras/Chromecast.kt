/*
 * Connects a Mediastream player to Google Cast: it registers listeners on the shared CastContext,
 * builds a MediaInfo for the current video and loads it on the receiver. setupChromecast has to
 * run first, because the other methods read the CastContext task result directly. When a session
 * starts, or the cast state turns connected, the local player is switched with castStart or
 * castStop. To load content, a VAST document is fetched and parsed on a single background thread,
 * and the resulting ad breaks are attached to non-live media. The load call itself is made on the
 * UI thread, and only a successful load switches the player into cast mode.
 */
package com.cyvirix.video.extras

import android.net.Uri
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.cast.AdBreakClipInfo
import com.google.android.gms.cast.AdBreakInfo
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.VastAdsRequest
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.images.WebImage
import com.pm.auth.data.sessionData.getSessionStatus
import com.cyvirix.video.mediastream.Mediastream
import java.io.StringReader
import java.net.URL
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class Chromecast(val activity: FragmentActivity, val player: Mediastream ) {
    /**
     * A single thread, so createMediaInfo calls queued by playCastContent run one at a time in
     * submission order. The same executor is handed to CastContext.getSharedInstance for its
     * initialization work.
     */
    private val localExecutor: Executor = Executors.newSingleThreadExecutor()

    /**
     * Reacts only to CONNECTED. Other states, including disconnection, only log here and leave the
     * player as it is.
     */
    private val castStateListener = CastStateListener { state ->
        iLog("onCastStateChanged: " + CastState.toString(state) + " ")
        if (state == CastState.CONNECTED) {
            changePlayerStateForCast(true)
        }
    }

    /**
     * Only the ended and started callbacks change anything. The rest just log.
     */
    private val sessionManagerListener: SessionManagerListener<CastSession> = object : SessionManagerListener<CastSession> {

            override fun onSessionEnded(session: CastSession, error: Int) {
                Log.e("ChromeCastVideo","Se llego al onSessionEnded")
                // clearCastContent unregisters this listener and ends the current session before
                // the local player is told casting stopped.
                clearCastContent()
                player.castStop()
            }

            override fun onSessionEnding(session: CastSession) {
                Log.e("ChromeCastVideo","Se llego al onSessionEnding")
                Log.d("ChromeCastVideo", "Position: ${session.remoteMediaClient?.approximateStreamPosition}")
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                Log.d("ChromeCastVideo","Fallo en el onSessionResume")
            }

            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                Log.e("ChromeCastVideo","Se llego al onSessionResumed")
            }

            override fun onSessionResuming(session: CastSession, sessionId: String) {
                Log.d("ChromeCastVideo","Fallo en el onSessionResuming")
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                Log.d("ChromeCastVideo","Fallo en el onSessionStart")
            }

            override fun onSessionStarted(session: CastSession, sessionId: String) {
                Log.e("ChromeCastVideo","Se llego al onSessionStarted")
                // Loads content only when the receiver is not already playing, so resuming into a
                // session that already has media playing does not reload it.
                if(!isCastPlaying()){
                    playCastContent()
                }

                // Runs straight away, not after the load completes. If the session is connected,
                // the player enters cast mode even before playCastContent's load succeeds.
                changePlayerStateForCast(isCastConnected())
            }

            override fun onSessionStarting(session: CastSession) {
                Log.e("ChromeCastVideo","Estamos en el onSessionStarting")
            }

            override fun onSessionSuspended(session: CastSession, reason: Int) {
                Log.e("ChromeCastVideo","Se llego al onSessionSuspended")
            }
        }



    fun setupChromecast() {
        val castContextTask =  CastContext.getSharedInstance(activity, localExecutor)
        // The listeners are added at once if the shared instance has finished initializing, else
        // when it has. Elsewhere, Task.result throws IllegalStateException before that. Only
        // isCastConnected and isCastPlaying catch that.
        if (castContextTask.isSuccessful) addCastListeners(castContextTask.result)
        else castContextTask.addOnSuccessListener { addCastListeners(it) }
    }

    /**
     * Both listeners are registered on the same CastContext. removeSessionManagerListener and
     * clearCastContent undo only the session listener; the cast state listener stays attached.
     */
    private fun addCastListeners(castContext: CastContext) {
        castContext.addCastStateListener(castStateListener)
        castContext.sessionManager.addSessionManagerListener(sessionManagerListener, CastSession::class.java)
    }

    /**
     * Passing true to endCurrentSession also stops casting on the receiver rather than just
     * disconnecting the sender.
     */
    fun endSessionChromeCast() {
        val castContextTask = CastContext.getSharedInstance(activity,localExecutor)
        val castContext = castContextTask.result
        val sessionManager = castContext.sessionManager
        sessionManager.endCurrentSession(true)
    }

    /**
     * Builds the media description from player.videoInfo. It downloads the VAST tag, collects Ad
     * texts and Midroll offsets, and turns them into ad clips and breaks. Those are attached only
     * when the video is not live. It blocks its calling thread during the download, which is why
     * playCastContent runs it on localExecutor.
     */
    private fun createMediaInfo(): MediaInfo {
        // Creamos una lista vacía para almacenar los tags de anuncios
        var adTags: ArrayList<String> = ArrayList<String>()
        var midrollOffsets = ArrayList<String>()

        // Creamos la información de la publicidad
        val adClips = ArrayList<AdBreakClipInfo>()
        val adBreaks = ArrayList<AdBreakInfo>()

        var preRoll: String?

        var midRoll_build: VastAdsRequest
        val random = Random
        val vastTag = player.videoInfo.vastTag
        adTags.clear()
        midrollOffsets.clear()

        // Any failure to fetch or read the URL becomes null, so the media is still built, just
        // with no ad breaks.
        val vastXml: String? = runBlocking {
            withContext(Dispatchers.IO) {
                try {
                    URL(vastTag).readText()
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }
        // Analizar la respuesta XML del tag VAST para extraer los tags de los anuncios
        if (vastXml != null) {
            var timeOffset: String =""
            // Namespace-aware parsing means parser.name is the local element name, without any
            // prefix.
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = true
            val parser = factory.newPullParser()
            parser.setInput(StringReader(vastXml))
            var eventType = parser.eventType
            // A single pass collects two parallel lists: adTags in document order and
            // midrollOffsets, one per closing Midroll tag.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        when (parser.name) {
                            "Midroll" -> {
                                // The value is held until the matching Midroll end tag. Two
                                // Midroll elements therefore give two offsets, each taken from its
                                // own start tag.
                                timeOffset = parser.getAttributeValue(null, "timeOffset")
                            }
                            "Ad" -> {
                                // nextText reads the element's text and moves the parser to its
                                // end tag. The END_TAG branch then sees that end tag after the
                                // following next() call, not "Ad".
                                val adTag = parser.nextText()
                                adTags.add(adTag)
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "Midroll") {
                            // Appends the offset read at the last Midroll start tag, so offsets
                            // line up with Midroll elements in order.
                            midrollOffsets.add(timeOffset)
                        }
                    }
                }
                eventType = parser.next()
            }

            // The second replace removes every whitespace character, including spaces inside the
            // text. For example, a tag spread over two lines with indentation becomes one unbroken
            // string.
            for (index in 0 until adTags.size) {
                adTags[index] = adTags[index].replace(Regex("\\n"), "")
                adTags[index] = adTags[index].replace(Regex("\\s"), "")
            }

            // Si hay dos tags de anuncios, se agregan ambos como preroll
            if (adTags.size == 2) {
                // Exactly two Ad tags become two clips, preroll0 and preroll1, in one break at
                // position 0. Any Midroll offsets are ignored in this case.
                for (i in 0..1) {

                    // random.nextInt(10000) gives 0 to 9999, and it is appended as plain digits
                    // with no separator.
                    preRoll = adTags[i]+"${random.nextInt(10000)}"

                    // Construimos la solicitud VAST con el tag del anuncio
                    midRoll_build =VastAdsRequest.Builder().setAdTagUrl(preRoll).build()
                    // Creamos la información de un anuncio
                    val adClipInfo = AdBreakClipInfo.Builder("preroll"+i)
                        .setVastAdsRequest(midRoll_build)
                        .build()
                    // Agregamos la información del anuncio a la lista de adClips
                    adClips.add(adClipInfo)
                }

                // Creamos la información de un break de anuncios
                val adBreakPreroll = AdBreakInfo.Builder(0L).setId("preroll")
                    .setBreakClipIds(arrayOf("preroll0","preroll1"))
                    .setIsEmbedded(false).build()
                // With two tags this is the only break, so adBreaks holds exactly one entry.
                adBreaks.add(adBreakPreroll)
            }
            else if (adTags.isNotEmpty()) {

                // Any count other than two lands here when there is at least one Ad tag. With
                // none, no ad breaks are added.
                preRoll = adTags[0]+"${random.nextInt(10000)}"

                // Construimos la solicitud VAST con el tag del anuncio
                midRoll_build =VastAdsRequest.Builder().setAdTagUrl(preRoll).build()
                // Creamos la información de un anuncio
                val adClipInfo = AdBreakClipInfo.Builder("bc0")
                    .setVastAdsRequest(midRoll_build)
                    .build()

                // The first tag becomes break b0 at position 0 with clip bc0. Later tags are
                // paired with Midroll offsets below.
                val adBreakPreroll = AdBreakInfo.Builder(0L).setId("b0")
                    .setBreakClipIds(arrayOf("bc0"))
                    .setIsEmbedded(false).build()

                // Agregamos la información del anuncio a la lista de adClips
                adClips.add(adClipInfo)
                adBreaks.add(adBreakPreroll)

                // Midroll i uses tag i+1 and offset i. For example, 3 tags and 2 offsets give a
                // preroll plus midroll0 and midroll1. With 4 tags and 1 offset, the loop runs once
                // and the last two tags go unused.
                for (index in 0 until minOf(midrollOffsets.size, adTags.size - 1)) {
                    // Construimos la solicitud VAST con el tag del anuncio
                    midRoll_build = VastAdsRequest.Builder()
                        .setAdTagUrl(
                            adTags[index + 1] +
                                    "${random.nextInt(10000)}"
                        )
                        .build()

                    // Creamos la información de un anuncio
                    val adClipInfo = AdBreakClipInfo.Builder("midroll$index")
                        .setVastAdsRequest(midRoll_build)
                        .build()

                    //Creamos la información del break de midroll
                    val timeOffsetInMillis = convertirTiempoASegundos(midrollOffsets.get(index))
                    // Midroll break ids are the bare indexes, "0", "1" and so on, and each names
                    // the clip midroll with the same index.
                    val adBreakMidroll = AdBreakInfo.Builder(timeOffsetInMillis).setId(index.toString())
                        .setBreakClipIds(arrayOf("midroll$index"))
                        .setIsEmbedded(false).build()

                    // Agregamos la información del anuncio a la lista de adClips
                    adClips.add(adClipInfo)
                    adBreaks.add(adBreakMidroll)
                }
            }
        }

        // streamType is used only in the live branch below. A live video with no asset id is
        // marked BUFFERED. The non-live branch sets no stream type.
        val streamType = if(player.videoInfo.videoAssetId == null) MediaInfo.STREAM_TYPE_BUFFERED else MediaInfo.STREAM_TYPE_LIVE

        // Live media gets no ad clips or breaks, even though the VAST document was fetched and
        // parsed above. urlContent must be non-null in both branches, or !! throws.
        return if(player.videoInfo.isLive){
            // Generamos la información de media
            MediaInfo.Builder(player.videoInfo.urlContent!!)
                .setStreamType(streamType)
                .setStreamDuration(MediaInfo.UNKNOWN_DURATION)
                .setContentType("video/m3u8")
                .setMetadata(MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW).apply {
                    addImage(
                        WebImage(
                            Uri.parse("https://cdn.example/background.png")
                        )
                    )

                    // A missing title or description becomes an empty string. The description
                    // fills the chapter, series and album fields alike.
                    putString(MediaMetadata.KEY_TITLE, player.videoInfo.title ?: "")
                    putString(MediaMetadata.KEY_CHAPTER_TITLE, player.videoInfo.descripcion ?: "")
                    putString(MediaMetadata.KEY_SERIES_TITLE, player.videoInfo.descripcion ?: "")
                    putString(MediaMetadata.KEY_ALBUM_TITLE, (player.videoInfo.descripcion ?: ""))
                })
                .build()
        } else {
            // Non-live media carries whatever adClips and adBreaks were built. Both lists are
            // empty when the fetch failed or no Ad tags were found.
            MediaInfo.Builder(player.videoInfo.urlContent!!)
                .setAdBreakClips(adClips)
                .setAdBreaks(adBreaks)
                .setStreamDuration(MediaInfo.UNKNOWN_DURATION)
                .setContentType("video/m3u8")
                .setMetadata(MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW).apply {
                    addImage(
                        WebImage(
                            Uri.parse("https://cdn.example/background.png")
                        )
                    )

                    putString(MediaMetadata.KEY_TITLE, player.videoInfo.title ?: "")
                    putString(MediaMetadata.KEY_CHAPTER_TITLE, player.videoInfo.descripcion ?: "")
                    putString(MediaMetadata.KEY_SERIES_TITLE, player.videoInfo.descripcion ?: "")
                    putString(MediaMetadata.KEY_ALBUM_TITLE, (player.videoInfo.descripcion ?: ""))
                })
                .build()
        }
    }

    /**
     * Playback starts on the receiver at the local player's current position, so casting continues
     * where local playback was.
     */
    private fun createMediaOptions(): MediaLoadOptions {
        return MediaLoadOptions.Builder()
            .setPlayPosition(player.position)
            .setAutoplay(true)
            .build()
    }

    /**
     * Both branches follow the same steps. A live video is loaded only when getSessionStatus()
     * returns true, while other videos skip that check. With no current session or no remote media
     * client, nothing happens and no error is reported.
     */
    fun playCastContent() {
       if (player.videoInfo.isLive) {
           if(getSessionStatus()){
               val castContextTask = CastContext.getSharedInstance(activity, localExecutor)
               val castContext = castContextTask.result
               val sessionManager = castContext.sessionManager
               val currentCastSession = sessionManager.currentCastSession
               if (currentCastSession != null) {
                   val remoteMediaClient = currentCastSession.remoteMediaClient
                   if (remoteMediaClient != null) {
                       // createMediaInfo blocks on the network, so it runs on the executor thread,
                       // not the caller's.
                       localExecutor.execute {
                           val mediaInfo = createMediaInfo()
                           // The load call and its listener are issued back on the UI thread.
                           activity.runOnUiThread {
                               val request: PendingResult<RemoteMediaClient.MediaChannelResult>? =
                                   remoteMediaClient.load(mediaInfo, createMediaOptions())
                               if (request != null) {
                                   // Only a successful result switches the player to cast mode. On
                                   // failure the local player keeps its state.
                                   request.addStatusListener { result ->
                                       if (result.status.isSuccess) {
                                           player.castStart()
                                           changePlayerStateForCast(isCastConnected())
                                       }
                                   }
                               }
                           }
                       }
                   }
               }
           }
       } else {
           // Same sequence as the live branch, without the session status check.
           val castContextTask = CastContext.getSharedInstance(activity, localExecutor)
           val castContext = castContextTask.result
           val sessionManager = castContext.sessionManager
           val currentCastSession = sessionManager.currentCastSession
           if (currentCastSession != null) {
               val remoteMediaClient = currentCastSession.remoteMediaClient
               if (remoteMediaClient != null) {
                   localExecutor.execute {
                       val mediaInfo = createMediaInfo()
                       activity.runOnUiThread {
                           val request: PendingResult<RemoteMediaClient.MediaChannelResult>? =
                               remoteMediaClient.load(mediaInfo, createMediaOptions())
                           if (request != null) {
                               request.addStatusListener { result ->
                                   if (result.status.isSuccess) {
                                       player.castStart()
                                       changePlayerStateForCast(isCastConnected())
                                   }
                               }
                           }
                       }
                   }
               }
           }
       }
    }

    /**
     * True calls castStart and false calls castStop. Callers pass isCastConnected(), so losing the
     * connection returns control to the local player.
     */
    private fun changePlayerStateForCast(disablePlayer: Boolean){
        if(disablePlayer){
            player.castStart()
        } else {
            player.castStop()
        }
    }

    /**
     * The listener is removed before the session ends, so this ending does not reach
     * onSessionEnded. onSessionEnded itself calls this method.
     */
    fun clearCastContent() {
        val castContextTask = CastContext.getSharedInstance(activity,localExecutor)
        val castContext = castContextTask.result
        val sessionManager = castContext.sessionManager
        sessionManager.removeSessionManagerListener(sessionManagerListener, CastSession::class.java)
        sessionManager.endCurrentSession(true)
    }

    /**
     * Leaves the cast state listener registered and the session running.
     */
    fun removeSessionManagerListener(){
        val castContextTask = CastContext.getSharedInstance(activity,localExecutor)
        val castContext = castContextTask.result
        val sessionManager = castContext.sessionManager
        sessionManager.removeSessionManagerListener(sessionManagerListener, CastSession::class.java)
    }


    /**
     * Any exception, including an unfinished CastContext task, is reported as not connected
     * instead of being thrown.
     */
    fun isCastConnected(): Boolean {
        return try {
            val castContextTask = CastContext.getSharedInstance(activity, localExecutor)
            val castContext = castContextTask.result
            val sessionManager = castContext.sessionManager
            val currentCastSession = sessionManager.currentCastSession
            currentCastSession?.isConnected ?: false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns false when there is no session, no media client, or when reading the task throws.
     */
    private fun isCastPlaying(): Boolean {
        return try {
            val castContextTask = CastContext.getSharedInstance(activity, localExecutor)
            val castContext = castContextTask.result
            val sessionManager = castContext.sessionManager
            val currentCastSession = sessionManager.currentCastSession
            currentCastSession?.remoteMediaClient?.isPlaying ?: false
        } catch (e: Exception) {
            false
        }
    }

    // Convierte un tiempo "HH:MM:SS" a milisegundos
    fun convertirTiempoASegundos(tiempo: String): Long {
        // Exactly three colon-separated fields are read, and any extra fields are ignored. Fewer
        // than three throws IndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException, including a fractional seconds field such as "30.5".
        val horasMinutosSegundosMilisegundos = tiempo.split(":")

        val horas = horasMinutosSegundosMilisegundos[0].toLong()
        val minutos = horasMinutosSegundosMilisegundos[1].toLong()
        val segundos = horasMinutosSegundosMilisegundos[2].toLong()

        // For example, "01:02:30" gives 3600000 + 120000 + 30000 = 3750000 milliseconds.
        return (horas * 3600000L
                + minutos * 60000L
                + segundos * 1000L)
    }
}
