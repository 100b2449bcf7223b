package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig.PlayerType
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig.VideoTypes
import am.mediastre.mediastreamplatformsdkandroid.api.ApiService
import am.mediastre.mediastreamplatformsdkandroid.auto.AudioItem
import am.mediastre.mediastreamplatformsdkandroid.model.auto.AutoAppConfigResponse
import am.mediastre.mediastreamplatformsdkandroid.model.auto.AutoAppUrlResponse
import am.mediastre.mediastreamplatformsdkandroid.model.auto.AutoTabDetailsResponse
import am.mediastre.mediastreamplatformsdkandroid.model.auto.GetEpisodesResponse
import am.mediastre.mediastreamplatformsdkandroid.model.auto.GetShowResponse
import am.mediastre.mediastreamplatformsdkandroid.model.auto.PodCastTabDetailsResponse

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.widget.FrameLayout

import androidx.car.app.connection.CarConnection
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.session.CommandButton
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import androidx.media3.session.SessionCommand
import androidx.media3.ui.PlayerView

import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.gson.Gson

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import retrofit2.Response

class VelbeVelServiceWithSync : MediaLibraryService() {
    val TAG = "VelbeVelServiceWithSync"

    // Se añade un binder para que otros componentes puedan acceder al servicio.
    private val binder = MusicBinder()

    inner class MusicBinder : Binder() {
        fun getService(): VelbeVelServiceWithSync = this@VelbeVelServiceWithSync

        fun getPlayerInstance(): VelbeVel? = msPlayer?.get()
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Media3 returns its own session binder only for media controller and browser binds, and
        // null for any other intent. That null is replaced with MusicBinder so in-app components
        // can still reach the service and its player.
        return super.onBind(intent) ?: binder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)

    }

    private var notificationId = 123
    var channelId = "miniplayer-channel-01"
    private val myBroadCastReceiver = NotificationReceiver()
    private var channelName = "miniplayer channel"
    private val customCommandFavorites = SessionCommand("ACTION_FAVORITES", Bundle.EMPTY)

    private val scopeJob = SupervisorJob()
    /**
     * Main dispatcher for session calls. The SupervisorJob keeps one failed child from cancelling
     * the others, and it is cancelled when the service is destroyed or its task is removed.
     */
    val scope = CoroutineScope(Dispatchers.Main + scopeJob)

    companion object {
        const val INVISIBLE_BUTTON = "invisible_button"
        // Context, activity and views are held weakly so this static state does not keep an
        // Activity alive after it is destroyed. Configs and callbacks are held strongly until
        // onDestroy or onTaskRemoved clears them.
        private var msContext: WeakReference<Context>? = null
        private var msActivity: WeakReference<Activity>? = null
        internal var msConfig: VelbeVelConfig? = null
        private var msContainer: WeakReference<FrameLayout>? = null
        private var msPlayerView: WeakReference<PlayerView>? = null
        internal var msMiniPlayerConfig: MediastreamMiniPlayerConfig? = null
        internal var msPlayer: WeakReference<VelbeVel>? = null
        private var msTrackEnable = false
        private var msAccountId = ""
        internal var msPlayerCallback: VelbeVelCallback? = null
        fun getMsPlayer(): VelbeVel? {
            return msPlayer?.get()
        }
        const val PREVIOUS_BUTTON = "previous_button"
        const val NEXT_BUTTON = "next_button"

        val intentFilter = IntentFilter().apply {
            addAction("androidx.media3.ui.notification.next")
            addAction("androidx.media3.ui.notification.prev")
        }


        // Handles the Media3 notification next and previous broadcasts. The basic next() or
        // previous() always runs. The extra load step runs only when both automatic loading and
        // the matching mini-player state are enabled.
        class NotificationReceiver : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    "androidx.media3.ui.notification.next" -> {
                        msPlayer?.get()?.next()
                        if (msConfig?.loadNextAutomatically == true && msMiniPlayerConfig?.setStateNext == true) {
                            msPlayer?.get()?.handleNextButtonClick()
                        }
                    }

                    "androidx.media3.ui.notification.prev" -> {
                        msPlayer?.get()?.previous()
                        if (msConfig?.loadNextAutomatically == true && msMiniPlayerConfig?.setStatePrev == true) {
                            msPlayer?.get()?.playPrev()
                        }
                    }
                }
            }
        }

        // This must be called before the service is created, because onCreate reads these statics.
        // Without it, the service builds its player from an empty config with id "" and a fresh
        // PlayerView.
        fun initializeService(
            context: Context, activity: Activity, config: VelbeVelConfig,
            container: FrameLayout, playerView: PlayerView, miniPlayerConfig: MediastreamMiniPlayerConfig,
            trackEnable: Boolean, accountId: String, playerCallback: VelbeVelCallback
        ) {
            msContext = WeakReference(context)
            msActivity = WeakReference(activity)
            msConfig = config
            msContainer = WeakReference(container)
            msPlayerView = WeakReference(playerView)
            msMiniPlayerConfig = miniPlayerConfig
            msTrackEnable = trackEnable
            msAccountId = accountId
            msPlayerCallback = playerCallback
        }
    }

    fun onConnectionStateUpdated(connectionState: Int) {
        when (connectionState) {
            // Both projection and native car hosts count as connected. Every other state,
            // including unknown future ones, counts as not connected.
            CarConnection.CONNECTION_TYPE_PROJECTION, CarConnection.CONNECTION_TYPE_NATIVE -> isCarConnected = true
            CarConnection.CONNECTION_TYPE_NOT_CONNECTED -> isCarConnected = false
            else -> isCarConnected = false
        }
        Log.w(TAG, "onConnectionStateUpdated isCarConnected: $isCarConnected")
    }

    private val carConnection: CarConnection by lazy {
        CarConnection(this@VelbeVelServiceWithSync.applicationContext)
    }

    private val carConnectionObserver = Observer<Int> { onConnectionStateUpdated(it) }

    private var xClientId = ""
    private var graphQLRequestUrl = ""
    private val mediaItemMap = mutableMapOf<String, MediaItem>()
    val rootId = "root"
    val mediaItem = "media_item"
    private val queryKey = "query"

    val LOG_TAG = "MediaLibraryService"

    val liveDataQuery = """
        {
          "query": "query getRadiosAndroidCar { getLives(page: { limit: 20 }) { _id name slug thumbnail } }",
          "operationName": "getRadiosAndroidCar"
        }
    """.trimIndent()

    val podcastDataQuery = """
        {
          "query": "query getPodcastAndroidCar { getShows (filters: [ { field: \"type\" is: \"=\" value: \"podcast\" operator: OR }, { field: \"type\" is: \"=\" value: \"radioshow\" } ]) { _id title details { images { square } } } }",
          "operationName": "getPodcastAndroidCar"
        }
    """.trimIndent()

    var callback: MediaLibrarySession.Callback = VelbeVelServiceWithSyncCallback(this)
    var mediaLibrarySession: MediaLibrarySession? = null
    private var isCarConnected = false
    private var isReceiverRegistered = false
    private var velbeVelCallBack: VelbeVelCallback? = null
    private lateinit var notificationProvider: DefaultMediaNotificationProvider
    /**
     * msPlayer holds only a weak reference. This strong field is what keeps the service's player
     * from being garbage collected while the service lives. Clear it only together with the
     * release in onDestroy or onTaskRemoved.
     */
    private var strongPlayerReference: VelbeVel? = null


    // Función de actualización de datos del player y miniplayer config
    fun updatePlayerData(
        playerConfig: VelbeVelConfig?,
        miniPlayerConfig: MediastreamMiniPlayerConfig
    ) {
        try {
            // A null playerConfig keeps the current source and only replaces the mini-player
            // config.
            playerConfig?.let { config -> 
                msPlayer?.get()?.reloadPlayer(config)
            }
            msMiniPlayerConfig = miniPlayerConfig
        } catch (e: Exception) {
            Log.e(TAG, "Error in updatePlayerData: ${e.message}", e)
        }
    }

    // Función para recuperar la instancia del player de forma segura
    fun retrieveMsPlayer(): VelbeVel? {
        return try {
            msPlayer?.get()
        } catch (e: Exception) {
            // A cleared weak reference also yields null here, so callers must handle a missing
            // player in either case.
            Log.w(TAG, "Error retrieving player: ${e.message}")
            null
        }
    }


    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
        try {
            // Crear (o actualizar) el proveedor de notificaciones con el icono actual.
            notificationProvider = DefaultMediaNotificationProvider(
                this,
                { notificationId },
                channelId,
                R.string.notification_channel_name
            ).apply {
                // imageIconUrl is used as a drawable resource id here. The Media3 circular play
                // icon is the fallback.
                setSmallIcon(msMiniPlayerConfig?.imageIconUrl ?: androidx.media3.session.R.drawable.media3_icon_circular_play)
            }
            setMediaNotificationProvider(notificationProvider)


            Log.w(TAG, "onCreate")

            Log.w(TAG, "Init Player")
            // Verificar que msConfig esté inicializado antes de usarlo
            msConfig?.accountID = msAccountId
            val carEmptyConfig = VelbeVelConfig().apply {
                id = ""
            }
            // This observer stays registered for the service's lifetime. It is removed in
            // onDestroy and onTaskRemoved.
            carConnection.type.observeForever(carConnectionObserver)
            val context = this
            val finalContext = msContext?.get() ?: context
            val finalConfig = msConfig ?: carEmptyConfig

            val finalContainer = msContainer?.get ()
            val finalPlayerView = msPlayerView?.get () ?: PlayerView(context)
            val finalMiniPlayerConfig = msMiniPlayerConfig ?: MediastreamMiniPlayerConfig()

            // Crear una NUEVA instancia del player en el servicio
            val localPlayer = VelbeVel(
                context = finalContext,
                msConfig = finalConfig,
                msContainer = finalContainer,
                msPlayerView = finalPlayerView,
                msMiniPlayerConfig = finalMiniPlayerConfig,
                isAudioService = true
            )
            strongPlayerReference = localPlayer
            msPlayer = WeakReference(localPlayer)
            
            // IMPORTANTE: Agregar el callback después de inicializar el player
            msPlayerCallback?.let { 
                msPlayer?.get()?.addPlayerCallback(it)
            }
            
            // Configurar la sesión después de que el player esté inicializado
            if (!packageName.isNullOrEmpty()) {
                val sessionActivityPendingIntent = packageManager
                    .getLaunchIntentForPackage(packageName)
                    .let { sessionIntent ->
                        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            // Since Android 12, a PendingIntent must declare whether it is
                            // mutable. Older versions only get FLAG_UPDATE_CURRENT.
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        } else {
                            PendingIntent.FLAG_UPDATE_CURRENT
                        }
                        PendingIntent.getActivity(this, 0, sessionIntent, flags)
                    }

                mediaLibrarySession = if (sessionActivityPendingIntent != null) {
                    // The session wraps the inner Media3 player. If either the wrapper or its
                    // inner player is null, this throws, the catch below logs it, and
                    // mediaLibrarySession stays null, so onGetSession then returns null to every
                    // controller.
                    MediaLibrarySession.Builder(this, getMsPlayer()!!.msPlayer!!, callback)
                        .setSessionActivity(sessionActivityPendingIntent)
                        .setCustomLayout(createCustomLayout())
                        .build()
                } else {
                    MediaLibrarySession.Builder(this, getMsPlayer()!!.msPlayer!!, callback)
                        .setCustomLayout(createCustomLayout())
                        .build()
                }
            } else {
                mediaLibrarySession = MediaLibrarySession.Builder(this, getMsPlayer()!!.msPlayer!!, callback)
                    .setCustomLayout(createCustomLayout())
                    .build()
            }

            // This installs the fallback path that runs when Android refuses a foreground start.
            setListener(MediaSessionServiceListener())

            // PLAYER LISTENER para detectar problemas en el servicio
            addDiagnosticPlayerListener()

        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Init Player error: ${e.message}")
        } catch (e: Exception) {
            Log.e(TAG, "Init Player error: ${e.message}")
        }
    }

    private fun addDiagnosticPlayerListener() {
        // Returns without listening when session creation failed above.
        val player = mediaLibrarySession?.player ?: return
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                val stateName = when (playbackState) {
                    Player.STATE_IDLE -> "IDLE"
                    Player.STATE_BUFFERING -> "BUFFERING"
                    Player.STATE_READY -> "READY"
                    Player.STATE_ENDED -> "ENDED"
                    else -> "UNKNOWN"
                }
                val currentPlayer = mediaLibrarySession?.player
                Log.w(TAG, "🎵 SERVICE STATE: $stateName | pos=${currentPlayer?.currentPosition}ms | buffered=${currentPlayer?.bufferedPosition}ms (${currentPlayer?.bufferedPercentage}%)")
                
                if (playbackState == Player.STATE_IDLE) {
                    Log.w(TAG, "⚠️ SERVICE: Player went to IDLE - playback may have stopped unexpectedly")
                }
            }
            
            override fun onPlayerError(error: PlaybackException) {
                Log.e(TAG, "❌ SERVICE PLAYER ERROR: ${error.errorCodeName} - ${error.message}")
                Log.e(TAG, "❌ SERVICE ERROR cause: ${error.cause?.message ?: "null"}")
            }
            
            override fun onIsLoadingChanged(isLoading: Boolean) {
                val currentPlayer = mediaLibrarySession?.player
                Log.w(TAG, "📥 SERVICE isLoading=$isLoading | buffered=${currentPlayer?.bufferedPosition}ms")
            }
            
            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                val reasonName = when (reason) {
                    Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST -> "USER_REQUEST"
                    Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS -> "AUDIO_FOCUS_LOSS"
                    Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY -> "AUDIO_BECOMING_NOISY"
                    Player.PLAY_WHEN_READY_CHANGE_REASON_REMOTE -> "REMOTE"
                    Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM -> "END_OF_MEDIA_ITEM"
                    else -> "UNKNOWN($reason)"
                }
                Log.w(TAG, "🎵 SERVICE playWhenReady=$playWhenReady, reason=$reasonName")
            }
        })
    }


    private fun createCustomLayout(): List<CommandButton> {

        val commandButtons = mutableListOf<CommandButton>()

        // Nuevo botón para retroceder
        if (msConfig?.notificationHasPrevious == true) {
        val prevButton = CommandButton.Builder()
            .setIconResId(androidx.media3.session.R.drawable.media3_icon_previous)
            .setDisplayName("PREVIOUS")
            .setSessionCommand(SessionCommand(PREVIOUS_BUTTON, Bundle()))
            .build()
        commandButtons.add(prevButton)
        }

        if (msConfig?.notificationHasNext == true) {
        // Botón para avanzar
        val nextButton = CommandButton.Builder()
            .setIconResId(androidx.media3.session.R.drawable.media3_icon_next)
            .setDisplayName("NEXT")
            .setSessionCommand(SessionCommand(NEXT_BUTTON, Bundle()))
            .build()
        commandButtons.add(nextButton)
        }

        return commandButtons
    }

    internal fun updateNotificationActions(msConfig: VelbeVelConfig?, msMiniPlayerConfig: MediastreamMiniPlayerConfig?) {

        val commandButtons = mutableListOf<CommandButton>()

        // Nuevo botón para retroceder
        if (msConfig?.notificationHasPrevious == true) {
            // When a direction is disabled, the slot is filled with a transparent button bound to
            // INVISIBLE_BUTTON instead of being dropped. This keeps the button count, and so the
            // positions of the other buttons, unchanged.
            if (msMiniPlayerConfig?.setStatePrev == true) {
                val prevButton = CommandButton.Builder()
                    .setIconResId(androidx.media3.session.R.drawable.media3_icon_previous)
                    .setDisplayName("PREVIOUS")
                    .setSessionCommand(SessionCommand(PREVIOUS_BUTTON, Bundle()))
                    .build()
                commandButtons.add(prevButton)
            } else {
                val prevButton = CommandButton.Builder()
                    .setIconResId(R.drawable.transparent)
                    .setDisplayName("PREVIOUS")
                    .setSessionCommand(SessionCommand(INVISIBLE_BUTTON, Bundle()))
                    .build()
                commandButtons.add(prevButton)
            }
        }

        if (msConfig?.notificationHasNext == true) {
            if (msMiniPlayerConfig?.setStateNext == true) {
                // Botón para avanzar
                val nextButton = CommandButton.Builder()
                    .setIconResId(androidx.media3.session.R.drawable.media3_icon_next)
                    .setDisplayName("NEXT")
                    .setSessionCommand(SessionCommand(NEXT_BUTTON, Bundle()))
                    .build()
                commandButtons.add(nextButton)
            } else {
                val nextButton = CommandButton.Builder()
                    .setIconResId(R.drawable.transparent)
                    .setDisplayName("NEXT")
                    .setSessionCommand(SessionCommand(INVISIBLE_BUTTON, Bundle()))
                    .build()
                commandButtons.add(nextButton)
            }
        }

        commandButtons.let {
            // This does nothing when the session was never created.
            mediaLibrarySession?.setCustomLayout(it)
        }
    }

    private fun playerListener() {
        // The caller's callback is re-attached first. Then the layout is refreshed for the current
        // configs before the service's own listener is added.
        msPlayerCallback?.run { msPlayer?.get()?.addPlayerCallback(this) }
        updateNotificationActions(msConfig, msMiniPlayerConfig)
        msPlayer?.get()?.addPlayerCallback(
        object : VelbeVelCallback {
            override fun onFullscreen(fromPip: Boolean) {

            }

            override fun offFullscreen() {

            }

            override fun onDismissButton() {

            }

            override fun onPlayerClosed() {
                // RECONECTAR EL CALLBACK para asegurar que esté conectado
                msPlayerCallback?.run { msPlayer?.get()?.addPlayerCallback(this) }
                // The player may have been rebuilt on close or reload, so the session is
                // re-pointed at the current inner player. The session keeps controlling the
                // instance that actually plays.
                mediaLibrarySession?.setPlayer(msPlayer?.get()?.msPlayer!!)
                msPlayerCallback?.run { msPlayer?.get()?.addPlayerCallback(this) }
            }

            override fun onPlayerReload() {
                mediaLibrarySession?.setPlayer(msPlayer?.get()?.msPlayer!!)
                msPlayerCallback?.run { msPlayer?.get()?.addPlayerCallback(this) }
            }

            override fun onError(error: String?) {

            }

            override fun onEmbedErrors(error: JSONObject?) {

            }

            override fun onPlaybackErrors(error: JSONObject?) {

            }

            override fun playerViewReady(msplayerView: PlayerView?) {

            }

            override fun onNewSourceAdded(config: VelbeVelConfig) {
                Log.w("VelbeVelServiceWithSync","onNewSourceAdded called")
                // The new source's config replaces the shared one, so the notification buttons
                // follow the new source's next and previous settings.
                msConfig = config
                updateNotificationActions(msConfig, msMiniPlayerConfig)
            }

            override fun onLocalSourceAdded() {

            }

            override fun onNext() {

            }

            override fun onPrevious() {

            }

            override fun onConfigChange(
                config: MediastreamMiniPlayerConfig?
            ) {
                Log.w(TAG, "onConfigChange imageUrl: ${config?.imageUrl} setStateNext=${msMiniPlayerConfig?.setStateNext} setStatePrev=${msMiniPlayerConfig?.setStatePrev}")
                // With automatic loading, the incoming config replaces the whole mini-player
                // config, including setStateNext and setStatePrev. Otherwise, only the title and
                // image are copied and every other field is kept.
                if (msConfig?.loadNextAutomatically == true) {
                    msMiniPlayerConfig = config
                } else {
                    msMiniPlayerConfig?.songName = config?.songName ?: ""
                    msMiniPlayerConfig?.imageUrl = config?.imageUrl ?: ""
                }
                updateContentNew()
                updateNotificationActions(msConfig, msMiniPlayerConfig)
            }

            override fun onEnd() {

            }

            override fun nextEpisodeIncoming(nextEpisodeId: String) {
                msPlayerCallback?.nextEpisodeIncoming(nextEpisodeId)
            }

            override fun onPlay() {

            }

            override fun onPause() {

            }

            override fun onBuffering() {

            }

            override fun onReady() {
            }

            override fun onLiveAudioCurrentSongChanged(data: JSONObject?) {
                Log.w(TAG, "onLiveAudioCurrentSongChanged called: $data")
                // Verificación de seguridad para evitar null pointer exceptions
                if (msConfig != null) {
                    // Live song data is used only for live audio with automatic filling enabled.
                    // Every other case shows the static notification texts from the config.
                    if ( msConfig?.fillAutomaticallyAudioNotification == true
                        && msConfig?.type == VideoTypes.LIVE
                        && msConfig?.playerType == PlayerType.AUDIO) {
                        // A null or empty JSON object falls back to the configured notification
                        // texts.
                        if (data != null && data.length() > 0) {

                        msMiniPlayerConfig?.songName = data?.optString("song")?.takeIf { it.isNotEmpty() } ?: msConfig?.notificationSongName ?: ""
                        msMiniPlayerConfig?.description = data?.optString("artist", "")?.takeIf { it.isNotEmpty() } ?: msConfig?.notificationDescription ?: ""
                        msMiniPlayerConfig?.imageUrl = data?.optString("poster", "")?.takeIf { it.isNotEmpty() } ?: msConfig?.notificationImageUrl ?: ""
                    } else {
                        msMiniPlayerConfig?.songName = msConfig?.notificationSongName ?: ""
                        msMiniPlayerConfig?.description = msConfig?.notificationDescription ?: ""
                        msMiniPlayerConfig?.imageUrl = msConfig?.notificationImageUrl ?: ""
                    }
                    } else {
                        msMiniPlayerConfig?.songName = msConfig?.notificationSongName ?: ""
                        msMiniPlayerConfig?.description = msConfig?.notificationDescription ?: ""
                        msMiniPlayerConfig?.imageUrl = msConfig?.notificationImageUrl ?: ""
                    }
                } else {
                    // Si msConfig es null, usar valores por defecto seguros
                    msMiniPlayerConfig?.songName = ""
                    msMiniPlayerConfig?.description = ""
                    msMiniPlayerConfig?.imageUrl = ""
                }
                
                if (msConfig != null) {
                    msMiniPlayerConfig?.color = msConfig?.notificationColor!!
                    msMiniPlayerConfig?.imageIconUrl = msConfig?.notificationIconUrl!!
                }

                updateContentNew()
            }

            override fun onAdErrorEvent(error: AdError) {

            }

            override fun onCastAvailable(state: Boolean?) {
            }

            override fun onCastSessionStarting() {

            }

            override fun onCastSessionStarted() {

            }

            override fun onCastSessionStartFailed() {

            }

            override fun onCastSessionEnding() {

            }

            override fun onCastSessionEnded() {

            }

            override fun onAdEvents(stateAdEvent: AdEvent.AdEventType) {

            }

            override fun onCastSessionResuming() {

            }

            override fun onCastSessionResumed() {

            }

            override fun onCastSessionResumeFailed() {

            }

            override fun onCastSessionSuspended() {

            }
        })
    }

    override fun onUpdateNotification(session: MediaSession, startInForegroundRequired: Boolean) {
        Log.w(TAG, "onUpdateNotification: startInForegroundRequired: $startInForegroundRequired")
        // The flag passed in is ignored and true is always forwarded, so every notification update
        // asks Media3 to keep the service in the foreground, even when playback is paused.
        super.onUpdateNotification(session, true)
    }

    // Agrega el método onStartCommand para manejar explícitamente el caso cuando se detiene el servicio
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.w(TAG, "onStartCommand: action: ${intent?.action}, flags: $flags, startId: $startId")

        // Si el intent contiene una acción personalizada "STOP_SERVICE", podemos detener el servicio explícitamente
        if (intent?.action == "STOP_SERVICE") {
            // The notification is removed before stopping. super.onStartCommand still runs
            // afterwards, as it does for every other action.
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }

        return super.onStartCommand(intent, flags, startId)
    }

    fun overrideCurrentMiniPlayerConfig(config: MediastreamMiniPlayerConfig) {
        msMiniPlayerConfig = config
        updateContentNew()
    }

    internal fun updateContentNew() {

        val title = msMiniPlayerConfig?.songName
        val artist = msMiniPlayerConfig?.description ?: ""
        val album = msMiniPlayerConfig?.albumName ?: ""

        // Only the current item is rewritten, at its current index, keeping its URI and other
        // fields. With no current item, nothing changes.
        val currentItem = msPlayer?.get()?.msPlayer?.currentMediaItem
        val index = msPlayer?.get()?.msPlayer?.currentMediaItemIndex ?: 0

        if (currentItem != null) {
            val newMetadata = currentItem.mediaMetadata.buildUpon()
                .setTitle(title)
                .setArtist(artist)
                .setAlbumTitle(album)
                .setArtworkUri(msMiniPlayerConfig?.imageUrl?.let { Uri.parse(it) })
                .build()
            val newMediaItem = currentItem.buildUpon().setMediaMetadata(newMetadata).build()
            msPlayer?.get()?.msPlayer?.let {
                if (it.currentMediaItem != null) {
                    it.replaceMediaItem(index, newMediaItem)
                    // Forzar la actualización de las pestañas
                    scope.launch {
                        // This tells browsing hosts that the root changed, so they refresh with
                        // the new metadata. It is launched on the scope, so it is skipped once the
                        // scope is cancelled.
                        mediaLibrarySession?.notifyChildrenChanged(rootId, 1, null)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        Log.w(TAG, "onDestroy")
        // The scope is cancelled first so a pending notifyChildrenChanged cannot run against a
        // released session.
        scopeJob.cancel()

        // Unregister the broadcast receiver if it was registered
        unregisterReceiver()
        EventBus.getDefault().unregister(this)

        // Detener y liberar todos los recursos del player
        try {
            // The player is stopped before the session is released, and both happen before the
            // player wrapper releases its resources. A failure to stop is logged and teardown
            // continues.
            mediaLibrarySession?.player?.stop()
        } catch (e: Exception) {
            Log.w(TAG, "Error stopping player in onDestroy: ${e.message}")
        }
        mediaLibrarySession?.release()
        mediaLibrarySession = null
        msPlayer?.get()?.releasePlayer()

        isReceiverRegistered = false
        strongPlayerReference = null
        // The static state is cleared so the next service instance does not pick up objects from
        // this run.
        msContext = null
        msConfig = null
        msContainer = null
        msMiniPlayerConfig = null
        msPlayerCallback = null
        carConnection.type.removeObserver(carConnectionObserver)
        NotificationManagerCompat.from(this).cancel(notificationId)
        super.onDestroy()
    }

    private fun unregisterReceiver() {
        // Unregister the broadcast receiver if it was registered
        if (isReceiverRegistered) {
            unregisterReceiver(myBroadCastReceiver)
            isReceiverRegistered = false
        }
    }

    fun changeSpeed(playbackSpeed: Float) {
        msPlayer?.get()?.changeSpeed(playbackSpeed)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Log.w(TAG, "onTaskRemoved")
        // Same teardown as onDestroy, because swiping the app away ends playback here instead of
        // leaving the service running in the background.
        scopeJob.cancel()

        // Detener y liberar todos los recursos del player
        try {
            mediaLibrarySession?.player?.stop()
        } catch (e: Exception) {
            Log.w(TAG, "Error stopping player in onTaskRemoved: ${e.message}")
        }
        mediaLibrarySession?.release()
        mediaLibrarySession = null
        msPlayer?.get()?.releasePlayer()

        // Limpiar notificación en background
        val notificationManagerCompat = NotificationManagerCompat.from(this)
        notificationManagerCompat.cancel(notificationId)

        // Desregistrar observers
        carConnection.type.removeObserver(carConnectionObserver)

        // Unregister the broadcast receiver if it was registered
        unregisterReceiver()
        strongPlayerReference = null
        msContext = null
        msActivity = null
        msConfig = null
        msContainer = null
        msPlayerView = null
        msMiniPlayerConfig = null
        msPlayerCallback = null

        // Finalizar el servicio
        stopSelf()
    }


    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession? {
        return mediaLibrarySession
    }

    private fun ensureNotificationChannel(notificationManagerCompat: NotificationManagerCompat) {
        // Notification channels exist only from API 26. An existing channel is left untouched.
        if (Util.SDK_INT < 26 || notificationManagerCompat.getNotificationChannel(channelId) != null) {
            return
        }
        val channel =
                NotificationChannel(
                        channelId,
                        getString(androidx.media3.session.R.string.default_notification_channel_name),
                        NotificationManager.IMPORTANCE_DEFAULT)
        notificationManagerCompat.createNotificationChannel(channel)
    }

    private inner class MediaSessionServiceListener : MediaSessionService.Listener {

        // Shows a fallback notification when the service can't be started in the foreground.
        override fun onForegroundServiceStartNotAllowedException() {
            val notificationManagerCompat = NotificationManagerCompat.from(this@VelbeVelServiceWithSync)
            ensureNotificationChannel(notificationManagerCompat)
            val builder =
                    TaskStackBuilder.create(this@VelbeVelServiceWithSync)
            // With no activity known, the task stack is created without an intent.
            msActivity?.get()?.let { activity ->
                builder.addNextIntent(Intent(this@VelbeVelServiceWithSync, activity::class.java))
            }

            val pendingIntent =
                    builder.getPendingIntent(
                            /* requestCode= */ 0,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val notificationContext = msContext?.get() ?: this@VelbeVelServiceWithSync
            val notificationBuilder =
                    NotificationCompat.Builder(this@VelbeVelServiceWithSync, channelId)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(androidx.media3.session.R.drawable.media3_notification_small_icon)
                            .setContentTitle(notificationContext.getString(R.string.notification_title))
                            .setStyle(
                                NotificationCompat.BigTextStyle()
                                    .bigText(notificationContext.getString(R.string.notification_description)))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setAutoCancel(true)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
            }

            // Without the notification permission, nothing is posted and the method just returns.
            if (ActivityCompat.checkSelfPermission(
                            this@VelbeVelServiceWithSync,
                            Manifest.permission.POST_NOTIFICATIONS
                    ) !=
                            PackageManager.PERMISSION_GRANTED
            ) {
                return
            }

            notificationManagerCompat.notify(notificationId, notificationBuilder.build())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // When the weak reference has been cleared, a new player is built from the stored statics,
        // and it is kept alive through strongPlayerReference.
        val player = msPlayer?.get() ?: run {
            val carEmptyConfig = VelbeVelConfig()
            // The event's id overrides the stored config only when it is non-empty and a config
            // exists.
            if ( event.config.id?.isNotEmpty() == true) {
                msConfig?.id = event.config.id!!
            }
            val context = this
            val finalContext = msContext?.get() ?: context
            val finalConfig = msConfig ?: carEmptyConfig
            val finalContainer = msContainer?.get ()
            val finalPlayerView = msPlayerView?.get () ?: PlayerView(context)
            val finalMiniPlayerConfig = msMiniPlayerConfig ?: MediastreamMiniPlayerConfig()

            VelbeVel(
                    context = finalContext,
                    msConfig = finalConfig,
                    msContainer = finalContainer,
                    msPlayerView = finalPlayerView,
                    msMiniPlayerConfig = finalMiniPlayerConfig,
                    isAudioService = true
                ).also {
                strongPlayerReference = it
                msPlayer = WeakReference(it)
            }
        }
        
        // Actualizar configuración si está disponible
        msConfig?.let { player.updateMsConfig(it) }
        // The controller from the event is attached together with the current car-connection
        // state, and then the callbacks and notification actions are set up again.
        player.setPlayer(event.controller, isCarConnected)
        playerListener()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateNotificationEvent(event: UpdateNotificationEvent) {
        // Actualizar la configuración de mini player recibida del evento
        msMiniPlayerConfig = event.config
        updateContentNew()

        // Actualizar el icono de la notificación con la nueva configuración
        val newIconResId = msMiniPlayerConfig?.imageIconUrl
                ?: androidx.media3.session.R.drawable.media3_icon_circular_play
        updateNotificationIcon(newIconResId)
        updateNotificationActions(msConfig, msMiniPlayerConfig)

    }

    private fun updateNotificationIcon(newIconResId: Int) {
        // Actualizar el small icon del proveedor y volver a asignarlo para refrescar la
        // notificación.
        notificationProvider.setSmallIcon(newIconResId)
        // Setting the provider again is what makes Media3 redraw the notification with the new
        // small icon.
        setMediaNotificationProvider(notificationProvider)
    }

    // handleRootItems - Handles the root level of the media library
    // Returns a list of browsable items which represent the top-level categories
    internal suspend fun handleRootItems(): List<MediaItem> {
        val items = mutableListOf<MediaItem>()
        try {
            // Obtiene la configuración inicial necesaria para acceder a la API
            val initialConfig = VelbeVelConfig()
            // Realiza una primera solicitud para obtener la URL base de los datos
            val appUrlResponse = fetchAppUrl(initialConfig)
            // Verifica si la respuesta fue exitosa, de lo contrario, retorna una lista vacía
            if (!appUrlResponse.isSuccessful) return items
            val dataUrl = appUrlResponse.body()?.data
            // Realiza una segunda solicitud usando la URL base para obtener la configuración principal
            val appConfigResponse = fetchAppConfig(dataUrl)
            // Verifica si la respuesta fue exitosa, de lo contrario, retorna una lista vacía
            if (!appConfigResponse.isSuccessful) return items
            val configResponse = appConfigResponse.body()
            // Obtiene la URL de la API para consultas GraphQL a partir de la configuración
            graphQLRequestUrl = configResponse?.config?.graph?.url ?: VelbeVelConfig().androidAutoEndpointEnvironment.url ?: ""
            // Asigna el token de autenticación x-client-id para usarlo en futuras requests
            xClientId = configResponse?.config?.graph?.headers?.xClientId.orEmpty()
            // Obtiene la lista de items de menú para Android Auto desde la respuesta
            val appMenuItems = configResponse?.config?.androidAuto ?: emptyList()
            // Itera sobre los menús y crea los MediaItems navegables para cada uno
            appMenuItems.forEachIndexed { index, menuItem ->
                val mediaItem = createTabMediaItem(menuItem, initialConfig, index)
                items.add(mediaItem)
                // The tab is remembered by mediaId so the live and podcast handlers can read its
                // stored GraphQL query when the user opens it.
                mediaItemMap[mediaItem.mediaId] = mediaItem
            }
        } catch (e: Exception) {
            logApiError("Exception in handleRootItems", null, e)
        }
        return items
    }

    // fetchAppUrl - Obtiene la URL base de los datos
    private suspend fun fetchAppUrl(initialConfig: VelbeVelConfig): Response<AutoAppUrlResponse> {
        val packageOfApp = packageName
        // The request path is "<environment url>/ott?appId=<this app's package name>", so the
        // backend selects the configuration by package name.
        val environmentUrl = VelbeVelConfig().androidAutoEndpointEnvironment.url.toString() + "/ott?appId=" + packageOfApp
        return ApiService(initialConfig.androidAutoEndpointEnvironment.url.toString()).getAppUrl(environmentUrl)
    }

    // fetchAppConfig - Obtiene la configuración principal usando la URL base
    private suspend fun fetchAppConfig(
        dataUrl: String?
    ): Response<AutoAppConfigResponse> {
        // The release file is read relative to the data URL returned by fetchAppUrl.
        val configEndpoint = "$dataUrl/release.json"
        return ApiService(
            VelbeVelConfig().androidAutoEndpointEnvironment.url.toString()
        ).getAutoConfig(configEndpoint)
    }

    // createTabMediaItem - Creates a MediaItem for a given tab
    private fun createTabMediaItem(
        menuItem: AutoAppConfigResponse.AppAutoMenu,
        initialConfig: VelbeVelConfig,
        index: Int
    ): MediaItem {
        val queryValue = when (menuItem.id) {
            MenuTypes.LIVE_SELECT.value -> liveDataQuery
            MenuTypes.PODCAST_SELECT.value -> podcastDataQuery
            else -> ""
        }
        return createBrowsableItem(
            mediaId = "${menuItem.id + index}_iconApi_${initialConfig.androidAutoEndpointEnvironment.url.toString()}/graphql",
            title = menuItem.title,
            imageUri = menuItem.image.toString(),
            query = queryValue,
            isTopTabs = true
        )
    }

    // handleLiveItems - Handles requests for live content items
    // Returns a list of live radio stations/channels
    // Also used when user navigates to a live content category
    internal suspend fun handleLiveItems(parentId: String): List<MediaItem>? {
        // A null result, as opposed to an empty list, means the root has not been loaded yet,
        // because xClientId is only set by handleRootItems.
        if (xClientId.isEmpty()) return null
        return try {
            // Extrae la URL de la API desde el parentId recibido
            val apiComplementUrl = extractApiUrl(parentId)
            // Recupera la query de metadatos extra si existe
            val query = mediaItemMap[parentId]?.mediaMetadata?.extras?.getString(this.queryKey)
            // Crea el cuerpo de la petición POST con la query de GraphQL
            val requestBody = (query?.takeIf { it.isNotBlank() } ?: "{}").toRequestBody("application/json".toMediaType())
            // Instancia el servicio de la API con la URL base correspondiente
            val apiService = ApiService(graphQLRequestUrl + "/")
            // Realiza la llamada a la API para obtener los datos de contenido en vivo
            val response = apiService.getAutoDataLive(apiComplementUrl, requestBody, xClientId)
            // Si la respuesta fue exitosa, convierte la respuesta a una lista de MediaItem
            if (response.isSuccessful) {
                createLiveMediaItems(response.body())
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            logApiError("Exception in handleLiveItems", null, e)
            emptyList()
        }
    }

    // createLiveMediaItems - Convierte la respuesta de la API en una lista de MediaItems jugables
    // Cada item representa un stream de radio en vivo
    private fun createLiveMediaItems(response: AutoTabDetailsResponse?): List<MediaItem> {
        val lives = response?.data?.getLives ?: return emptyList()
        return lives.mapNotNull { live ->
            if (live._id != null && live.name != null) {
                createPlayableItem(
                    mediaId = live._id,
                    title = live.name,
                    songName = "",
                    imageUrl = live.thumbnail,
                    mediaType = VideoTypes.LIVE.typeName
                )
            } else {
                Log.w(
                    LOG_TAG,
                    "createLiveMediaItems: Skipping live item with missing id or name"
                )
                null
            }
        }
    }

    // handlePodcastItems - Maneja las solicitudes para mostrar la lista de podcasts
    // Estructura: Podcast -> Temporadas -> Episodios
    // Este método actúa como el primer nivel de navegación que muestra la lista de podcasts disponibles
    internal suspend fun handlePodcastItems(parentId: String): List<MediaItem>? {
        // Verifica si tenemos un token de autenticación x-client-id válido antes de continuar
        if (xClientId.isEmpty()) return null
        return try {
            // Extrae el sufijo de URL que será usado para construir la URL completa de la API
            val apiComplementUrl = extractApiUrl(parentId)
            // Recupera la query de metadatos extra si existe
            val query = mediaItemMap[parentId]?.mediaMetadata?.extras?.getString(this.queryKey)
            // Crea el cuerpo de la petición POST con la query de GraphQL
            val requestBody = (query?.takeIf { it.isNotBlank() } ?: "{}").toRequestBody("application/json".toMediaType())
            // Instancia el servicio de la API con la URL base correspondiente
            val apiService = ApiService(graphQLRequestUrl + "/")
            // Realiza la llamada a la API para obtener los datos de podcast
            val response = apiService.getAutoDataPodcast(apiComplementUrl, requestBody, xClientId)
            // Si la respuesta fue exitosa, convierte la respuesta a una lista de MediaItem
            if (response.isSuccessful) {
                createPodcastMediaItems(response.body())
            } else {
                // Si falla la llamada a la API, retorna una lista vacía
                emptyList()
            }
        } catch (e: Exception) {
            // Registra cualquier error ocurrido durante el proceso para facilitar la depuración
            logApiError("Exception in handlePodcastItems", null, e)
            emptyList()
        }
    }

    // createPodcastMediaItems - Crea una lista de MediaItems navegables para cada podcast
    // Esta función se llama cuando el usuario navega a la sección de podcasts
    // Cada item representa un podcast disponible y cuando se selecciona, llevará a las temporadas del podcast
    private fun createPodcastMediaItems(response: PodCastTabDetailsResponse?): List<MediaItem> {
        // Extrae la lista de podcasts de la respuesta de la API
        val shows = response?.data?.getShows ?: return emptyList()
        // Transforma cada podcast en un MediaItem navegable
        return shows.mapNotNull { show ->
            // Verifica que el podcast tenga los datos mínimos necesarios
            if (show._id != null && show.title != null) {
                // Crea un MediaItem navegable para el podcast
                // El ID incluye el prefijo de selección de temporadas seguido por el ID del podcast
                // Esto permite identificar posteriormente que se está navegando a la lista de temporadas
                createBrowsableItem(
                    mediaId = "${show._id}_${MenuTypes.SEASON_SELECT.value}_iconApi_$graphQLRequestUrl",
                    title = show.title,
                    imageUri = show.details.images.square,
                    query = podcastDataQuery,
                    isTopTabs = false, // Se muestra como botón grande, no como tab pequeña
                    visibleAsGrid = false // Se muestra como lista vertical, no como grilla
                )
            } else {
                Log.w(
                    LOG_TAG,
                    "createPodcastMediaItems: Skipping podcast item with missing id or title"
                )
                null
            }
        }
    }

    // handlePodcastShowDetails - Maneja la navegación a la siguiente capa: las temporadas de un podcast
    // Esta función se activa cuando el usuario selecciona un podcast específico de la lista
    internal suspend fun handlePodcastShowDetails(parentId: String): List<MediaItem>? {
        // Verifica si tenemos acceso a la API validando xClientId
        if (xClientId.isEmpty()) return null
        return try {
            // Construye la URL para obtener las temporadas del podcast seleccionado
            val apiEndpoint = "${graphQLRequestUrl}/"
            // Crea el cuerpo de la petición usando solo el ID del podcast (hasta el primer _)
            val requestBody = createGetShowInfoRequestBody(extractBeforeFirstUnderscore(parentId))
            // Crea una nueva instancia de ApiService con la URL base correcta
            val apiService = ApiService(VelbeVelConfig().androidAutoEndpointEnvironment.url.toString() + "/")
            // Realiza la llamada a la API para obtener las temporadas del podcast
            val response = apiService.getAutoDataPodcastShow(
                url = apiEndpoint,
                requestBody = requestBody,
                clientId = xClientId
            )
            // Procesa la respuesta y crea los MediaItems para cada temporada
            if (response.isSuccessful) {
                createPodcastShowMediaItems(response.body())
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            // Registra cualquier error que ocurra durante el proceso
            logApiError("Exception in handlePodcastShowDetails", null, e)
            emptyList()
        }
    }

    // createPodcastShowMediaItems - Crea la lista de temporadas disponibles para un podcast
    // Convierte la respuesta de la API en MediaItems navegables para cada temporada
    private fun createPodcastShowMediaItems(response: GetShowResponse?): List<MediaItem> {
        // Extrae y ordena las temporadas de la respuesta
        val seasons = response?.data?.getSeasons?.sortedBy { it.order } ?: return emptyList()
        // Por cada temporada inicializa un MediaItem, que tendrá en su id y query lo necesario para extraerlo más adelante y generar otra query
        return seasons.mapNotNull { season ->
                // Crea un MediaItem para cada temporada
                if (season._id != null && season.title != null) {
                    createBrowsableItem(
                        mediaId = "${season._id}_${MenuTypes.EPISODE_SELECT.value}_iconApi_$graphQLRequestUrl",
                        title = season.title,
                        imageUri = season.pictures.square ?: "",
                        description = season.description ?: "",
                        query = podcastDataQuery,
                        isTopTabs = false,
                        visibleAsGrid = false
                    )
                } else {
                    Log.w(
                        LOG_TAG,
                        "createPodcastShowMediaItems: Skipping season with missing id or title"
                    )
                    null
                }
            }
    }

    // Crea el cuerpo de la solicitud GraphQL para obtener las temporadas de un podcast
    private fun createGetShowInfoRequestBody(showId: String): okhttp3.RequestBody {
        val query = createSeasonsQuery(showId)
        return query.toRequestBody("application/json".toMediaType())
    }

    // La consulta solo debe contener el ID del podcast, cadena multilínea de varias líneas
    private fun createSeasonsQuery(showId: String): String {
        return """
            {
              "query": "query getSeasonsAndroidCar(${'$'}id: String!) { getSeasons(show: ${'$'}id) { _id title pictures { square } order description } }",
              "variables": {
                "id": ${JSONObject.quote(showId)}
              },
              "operationName": "getSeasonsAndroidCar"
            }
        """.trimIndent()
    }

    // handleEpisodeItems - Maneja la navegación a la siguiente capa: los episodios de una temporada
    // Esta función se activa cuando el usuario selecciona una temporada específica
    internal suspend fun handleEpisodeItems(parentId: String): List<MediaItem>? {
        // Verifica si tenemos acceso a la API validando xClientId
        if (xClientId.isEmpty()) return null
        
        return try {
            // Construye la URL para obtener los episodios de la temporada seleccionada
            val apiEndpoint = "${graphQLRequestUrl}/"
            // Crea el cuerpo de la petición usando solo el ID de la temporada (hasta el primer _)
            val requestBody = createGetEpisodesRequestBody(extractBeforeFirstUnderscore(parentId))
            
            // Crea una nueva instancia de ApiService con la URL base correcta
            val apiService = ApiService(VelbeVelConfig().androidAutoEndpointEnvironment.url.toString() + "/")
            val response = apiService.getAutoDataEpisodes(url = apiEndpoint, requestBody = requestBody, xClientId = xClientId)
            
            if (response.isSuccessful) {
                createEpisodeMediaItems(response.body())
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in handleEpisodeItems: ${e.message}", e)
            emptyList()
        }
    }

    // Función para crear MediaItems de los episodios (similar a createPodcastShowMediaItems)
    private fun createEpisodeMediaItems(response: GetEpisodesResponse?): List<MediaItem> {
        // Extrae y ordena los episodios de la respuesta
        val episodes = response?.data?.getEpisodesPaginated?.data ?: return emptyList()
        // Episodes are ordered by their order field before mapping, so the list does not depend on
        // the order the server sends.
        val sortedEpisodes = episodes.sortedBy { it.order }
        
        return sortedEpisodes.mapNotNull { episode ->
            // Crea un MediaItem para cada episodio
            val duration = episode.content?.duration
            // An episode without content is skipped. When content exists but has no duration, the
            // subtitle becomes "00:00".
            if (episode._id != null && episode.title != null && episode.content != null) {
                createPlayableItem(
                    mediaId = episode._id,
                    title = episode.title,
                    songName = formatDuration(duration ?: 0),
                    imageUrl = episode.images?.firstOrNull() ?: "",
                    mediaHeader = "",
                    mediaType = VideoTypes.EPISODE.typeName
                )
            } else {
                Log.w(
                    LOG_TAG,
                    "createEpisodeMediaItems: Skipping episode with missing id, title, or content"
                )
                null
            }
        }
    }

    private fun createGetEpisodesRequestBody(seasonId: String): okhttp3.RequestBody {
        val query = createEpisodeQuery(seasonId)
        return query.toRequestBody("application/json".toMediaType())
    }

    // La consulta solo debe contener ID de temporada, cadena multilínea de varias líneas
    private fun createEpisodeQuery(seasonId: String): String {
        // Only page 1 with a limit of 50 is requested, so a season with more than 50 episodes
        // shows its first 50.
        return """
            {
                "query": "query getEpisodesPaginated(${'$'}season: String!, ${'$'}limit: Int = 6, ${'$'}page: Int = 1) { getEpisodesPaginated(season: ${'$'}season, page: { limit: ${'$'}limit, page: ${'$'}page }) { total pages data { ... on ShowEpisode { _id title order images first_emision content { ... on Media { _id title duration keep_watching{ time progress } } } } } } }",
                "variables": {
                    "season": ${JSONObject.quote(seasonId)},
                    "limit": 50,
                    "page": 1
                },
                "operationName": "getEpisodesPaginated"
            }
        """.trimIndent()
    }

    private fun createBrowsableItem(
        mediaId: String,
        title: String,
        description: String = "",
        imageUri: String,
        query: String = "",
        isTopTabs: Boolean? = false,
        visibleAsGrid: Boolean = true
    ): MediaItem {
        val extras = Bundle().apply {
            if (visibleAsGrid) {
                // In the Android media browse content style hints, 2 means grid. Non-grid items
                // get no hint and use the host's default layout.
                putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 2)
                putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 2)
            }
            // The GraphQL query travels with the item in its extras under queryKey. The live and
            // podcast handlers read it back through mediaItemMap.
            putString(queryKey, query)
        }

        val builder = MediaMetadata.Builder()
        try {
            // Top tabs treat imageUri as an ArtworkIcon key rather than a URL. Other items load
            // the URL, or embed the default poster as PNG bytes when no URL is given.
            if (isTopTabs == false) {
                if (imageUri.isNotEmpty()) {
                    builder.setArtworkUri(Uri.parse(imageUri))
                } else {
                    val drawable = ContextCompat.getDrawable(this, R.drawable.default_poster) as BitmapDrawable
                    val bitmap = drawable.bitmap
                    val stream = java.io.ByteArrayOutputStream()
                    // PNG is lossless, so the quality argument of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    val byteArray = stream.toByteArray()
                    builder.setArtworkData(byteArray, MediaMetadata.PICTURE_TYPE_FRONT_COVER)
                }
            } else {
                builder.setArtworkUri(ArtworkIcon.fromKey(imageUri).resId.getDrawableUri())
            }
        } catch (e: Exception) {
            // An artwork failure is only logged. The item is still built, just without artwork.
            Log.e(LOG_TAG, "createBrowsableItem: Error setting artwork data for media item: $mediaId", e)
        }

        builder.setTitle(title)
            .setSubtitle(description)
            .setIsBrowsable(true)
            .setIsPlayable(false)
            .setExtras(extras)
            .setMediaType(MediaMetadata.MEDIA_TYPE_FOLDER_MIXED)

        val item = MediaItem.Builder()
            .setMediaId(mediaId) // Asignar el mediaId recibido como parametro
            .setMediaMetadata(builder.build()) // Asignar el objeto MediaMetadata con los extras
            .setSubtitleConfigurations(arrayListOf()) // Configurar la lista de subtítulos (vacía en este caso)
            .setUri(Uri.EMPTY) // Establecer la URI como vacía ya que no existe un link al no ser jugable es solo un boton
            .build()
        return item
    }

    private fun Int.getDrawableUri() =
        (Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(resources.getResourcePackageName(this))
            .appendPath(resources.getResourceTypeName(this))
            .appendPath(resources.getResourceEntryName(this))
            .build())

    // Crea un MediaItem jugable — es decir, al seleccionarlo se reproduce el contenido (episodio, radio, etc.)
    private fun createPlayableItem(
        mediaId: String, // ID único del ítem
        title: String, // Título que se muestra
        songName: String, // Descripción o subtítulo
        imageUrl: String?, // Imagen o ícono
        mediaHeader: String? = null, // Texto opcional para mostrar como encabezado del grupo (útil en tabs o footers)
        mediaType: String
    ): MediaItem {

        // Crea un Bundle para definir cómo se debe renderizar el ítem y su relación con un encabezado
        val extras = Bundle().apply {
            // Define el texto del encabezado que aparecerá como título del grupo en la vista lista
            if (!mediaHeader.isNullOrEmpty()) {
                // The group title hint is added only for a non-empty header. An empty header
                // leaves the item ungrouped.
                putString("android.media.browse.CONTENT_STYLE_GROUP_TITLE_HINT", mediaHeader)
            }
        }

        // puedes agregar más datos si los ocupas
        val customMetadata = AudioItem(
            mediaId = mediaId,
            title = title,
            subTitle = songName,
            imageUrl = imageUrl ?: "", // aquí usas la plantilla de imagen
            mediaUrl = "",
            mediaType = mediaType,
            isFromAndroidAuto = true,
        )

        // convertir a JSON
        val jsonString = Gson().toJson(customMetadata)
        // Aquí guardamos el JSON en extras:
        extras.putString(mediaItem, jsonString)

        // Crea el bloque de metadatos principal (se usa por Android, AA, Wear, etc.)
        val builder = MediaMetadata.Builder().apply {
            imageUrl?.let { setArtworkUri(Uri.parse(it)) }
        }
        builder.setTitle(title) // Título visible del ítem
            .setSubtitle(songName)
            .setArtist(songName) // Propiedad obligatoria en algunos sistemas (aunque aquí no tiene uso real)
            .setExtras(extras) // Relación con encabezado
            .setIsBrowsable(false) // No es navegable: es jugable directamente
            .setIsPlayable(true)
            .setMediaType(MediaMetadata.MEDIA_TYPE_MUSIC) // Solo si quieres reforzar que sigue siendo un AUTO MUSIC item

        // Este bloque crea el objeto MediaItem completo.
        return MediaItem.Builder()
            .setMediaId(mediaId) // ID único que Android reconoce como este contenido
            .setMediaMetadata(builder.build()) // Metadatos visuales y descriptivos
            .setSubtitleConfigurations(arrayListOf()) // Se puede usar para definir pistas de subtítulos si las hubiera
            .build()
    }


    // Extrae la API URL desde un parentId, que puede contener información adicional
    private fun extractApiUrl(parentId: String): String {
        // Returns everything after the first "_iconApi_" marker, or an empty string when the
        // marker is absent. For "tab_podcast1_iconApi_<url>/graphql" the result is
        // "<url>/graphql".
        return parentId.substringAfter("_iconApi_", "")
    }

    // Método actualizado para extraer el parte antes del primer underscore
    private fun extractBeforeFirstUnderscore(input: String): String {
        // Returns the whole input when it has no underscore. For "abc_season_select_iconApi_x" it
        // returns "abc".
        return input.substringBefore("_")
    }

    // Registra errores relacionados con solicitudes a la API, capturando opcionalmente un código de error
    private fun logApiError(message: String, code: Int? = null, error: Throwable? = null) {
        // For example, message "Exception in handleRootItems" with a timeout exception gives
        // "Exception in handleRootItems Exception: <message>". The code is appended only when one
        // is passed.
        val errorMessage = StringBuilder(message)
        code?.let {
            errorMessage.append(" (code: $it)")
        }
        error?.let {
            errorMessage.append(" Exception: ${it.message}")
        }
        Log.e(LOG_TAG, errorMessage.toString(), error)
    }

    // Función de extensión para convertir un String? en String, usando una cadena vacía si es nulo
    private fun String?.orEmpty(): String {
        return this ?: ""
    }

    /**
     * Integer division splits seconds into parts. For example, 3725 gives "01:02:05", and 125
     * gives "02:05" because the hour field is dropped when it is zero.
     */
    fun formatDuration(seconds: Int): String {
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val secs = seconds % 60
        return if (hours > 0) {
            String.format("%02d:%02d:%02d", hours, minutes, secs)
        } else {
            String.format("%02d:%02d", minutes, secs)
        }
    }

    enum class MenuTypes(val value: String) {
        LIVE_SELECT("tab_live"),
        PODCAST_SELECT("tab_podcast"),
        SEASON_SELECT("season_select"),
        EPISODE_SELECT("episode_select")
    }

    enum class ArtworkIcon(val key: String, val resId: Int) {
        LIVE("live_icon", R.drawable.live_icon),
        SEARCH("search_icon", R.drawable.search_icon),
        CATEGORIES("categories_icon", R.drawable.categories_icon),
        FAVORITE("favorite_icon", R.drawable.favorite_icon),
        HOME("home_icon", R.drawable.home_icon);

        companion object {
            fun fromKey(key: String): ArtworkIcon =
                values().find { it.key == key } ?: HOME
        }
    }
}
