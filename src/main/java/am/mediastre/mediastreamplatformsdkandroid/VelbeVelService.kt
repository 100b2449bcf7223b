/*
 * Runs a foreground service that builds a VelbeVel player from values stored in the companion
 * object by initializeService, then shows a media3 PlayerNotificationManager notification tied to
 * that player through a framework MediaSession. onCreate first posts a minimal foreground
 * notification, then builds the player, attaches the stored callback and configures the
 * notification manager, whose listener moves the service into or out of the foreground as the
 * notification becomes ongoing or not. Next and previous broadcasts from the notification reach
 * NotificationReceiver, which drives the weakly held player. A start command with the
 * startforeground action registers a callback that rewrites the mini player config from player
 * events and calls updateContent to redraw the notification, and onDestroy releases the player and
 * session and clears the player, config, context, container and callback fields.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.session.MediaSession
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.widget.FrameLayout

import androidx.core.app.NotificationCompat
import androidx.media3.common.Player
import androidx.media3.ui.PlayerNotificationManager
import androidx.media3.ui.PlayerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent

import java.lang.ref.WeakReference

import org.json.JSONObject

/**
 * Foreground service that hosts a VelbeVel and its media notification. All player state
 * lives in the companion object, so initializeService must run before the service is created.
 */
class VelbeVelService : Service() {
    /**
     * Used both as the log tag and as the tag of the MediaSession created in
     * setupPlayerNotificationManager.
     */
    private val TAG: String = "MSPlayerService"
    /**
     * The single binder returned by onBind to every client.
     */
    private val mBinder = VideoServiceBinder()
    /**
     * Assigned only in setupPlayerNotificationManager, so updateContent and the onConfigChange
     * handler, which use it without a check, need onCreate to have got that far.
     */
    private lateinit var playerNotificationManager: PlayerNotificationManager
    /**
     * Also read directly by VideoServiceBinder.getMediaSession, which throws
     * UninitializedPropertyAccessException if it runs before setupPlayerNotificationManager.
     */
    private lateinit var mediaSession: MediaSession
    /**
     * The placeholder from doForegroundThings and PlayerNotificationManager post under this same
     * id, so the player notification replaces the placeholder and does not appear beside it.
     */
    private var notificationId = 123
    /**
     * createNotificationChannel creates this channel with IMPORTANCE_MIN before
     * PlayerNotificationManager.Builder applies its name and description resources to it, and
     * Android keeps the importance of a channel that already exists.
     */
    var channelId = "miniplayer-channel-01"
    private var channelName = "miniplayer channel"
    private lateinit var notificationListener: PlayerNotificationManager.NotificationListener
    private lateinit var mediaDescriptionAdapter: PlayerNotificationManager.MediaDescriptionAdapter
    /**
     * Registering the receiver twice, or unregistering it while it is not registered, is avoided
     * by checking this flag; unregistering an unknown receiver throws IllegalArgumentException.
     */
    private var isReceiverRegistered = false

    /**
     * Static state shared by every service instance and by NotificationReceiver, which has no
     * reference to the service.
     */
    companion object {
        /**
         * Set in onCreate and read by the receiver, the binder and getMsPlayer; it is null before
         * onCreate and after onDestroy.
         */
        private var msPlayer: WeakReference<VelbeVel>? = null

        private var msActivity: WeakReference<Activity>? = null
        private var msContext: WeakReference<Context>? = null
        private var msConfig: VelbeVelConfig? = null
        private var msContainer: WeakReference<FrameLayout>? = null
        private var msPlayerContainer: WeakReference<FrameLayout>? = null
        private var msMiniPlayerConfig: MediastreamMiniPlayerConfig? = null
        private var msTrackEnable: Boolean = false
        /**
         * Copied into msConfig.accountID in onCreate just before the player is built.
         */
        private var msAccountId: String = ""
        private var msPlayerCallback: VelbeVelCallback? = null

        // Intent filter for the actions we're interested in
        val intentFilter = IntentFilter().apply {
            // These strings must match the ones compared in NotificationReceiver.onReceive;
            // myBroadCastReceiver is registered with this filter in
            // setupPlayerNotificationManager.
            addAction("androidx.media3.ui.notification.next")
            addAction("androidx.media3.ui.notification.prev")
        }

        /**
         * Must run before the service is created, since onCreate throws if msContainer is still
         * null and the service then runs with no player or notification. The context, activity and
         * both containers are held weakly, while the configs and the callback stay strongly held
         * until onDestroy.
         */
        fun initializeService(
            context: Context,
            activity: Activity,
            config: VelbeVelConfig,
            container: FrameLayout,
            playerContainer: FrameLayout,
            miniPlayerConfig: MediastreamMiniPlayerConfig,
            trackEnable: Boolean,
            accountId: String,
            playerCallback: VelbeVelCallback
        ) {
            msContext = WeakReference(context)
            msActivity = WeakReference(activity)
            msConfig = config
            msContainer = WeakReference(container)
            msPlayerContainer = WeakReference(playerContainer)
            msMiniPlayerConfig = miniPlayerConfig
            msTrackEnable = trackEnable
            msAccountId = accountId
            msPlayerCallback = playerCallback
        }

        /**
         * Returns null before onCreate, after onDestroy, or once the weakly held player has been
         * collected.
         */
        fun getMsPlayer(): VelbeVel? {
            return msPlayer?.get()
        }

        class NotificationReceiver : BroadcastReceiver() {

            override fun onReceive(context: Context?, intent: Intent?) {
                // A null intent or any other action does nothing. Next always calls next() and
                // adds handleNextButtonClick only when setStateNext is true; previous always calls
                // previous() and adds playPrev only when loadNextAutomatically and setStatePrev
                // are both true.
                when (intent?.action) {
                    "androidx.media3.ui.notification.next" -> {
                        msPlayer?.get()?.next()
                        if (msMiniPlayerConfig?.setStateNext == true) {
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
    }

    override fun onBind(intent: Intent?): IBinder? {
        return mBinder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }

    /**
     * Gives null when no player exists; the catch only guards the weak reference lookup.
     */
    fun retrieveMsPlayer(): VelbeVel? {
        try {
            return msPlayer?.get()
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * A null playerConfig skips the reload but still stores the new mini config. If reloadPlayer
     * throws, the exception is swallowed and the mini config is left unchanged. The notification
     * is not redrawn here; that waits for the next updateContent.
     */
    fun updatePlayerData (
        playerConfig: VelbeVelConfig?,
        miniPlayerConfig: MediastreamMiniPlayerConfig
    ) {
        try {
            playerConfig?.let {
                msPlayer?.get()?.reloadPlayer(it)
            }
            msMiniPlayerConfig = miniPlayerConfig
        } catch (e: Exception) {
        }
    }

    /**
     * The placeholder goes up before the player is built, so the service is already in the
     * foreground while construction runs.
     */
    override fun onCreate() {
        try {
            // Caught by the first catch below, which leaves msPlayer null and the notification
            // manager unset.
            if (msContainer == null) throw IllegalArgumentException("VelbeVel constructor - msContainer can't be null")

            doForegroundThings()

            Log.w(TAG, "onCreate")
            super.onCreate()

            Log.w(TAG, "Init Player")
            msConfig?.accountID = msAccountId

            // The stored context is used when it is still reachable; otherwise the service itself
            // becomes the player's context.
            val playerContext = msContext?.get() ?: this

            // Each !! throws NullPointerException if the config is unset or a container's weak
            // reference has been cleared, and the general catch turns that into a log line with no
            // player.
            msPlayer =
                WeakReference(
                    VelbeVel(
                        playerContext,
                        msConfig!!,
                        msContainer?.get()!!,
                        msPlayerContainer?.get()!!,
                        msMiniPlayerConfig
                    )
                )

            // The callback from initializeService is attached only when one was stored.
            msPlayer?.get()?.let {
                if (msPlayerCallback != null) {
                    it.addPlayerCallback(msPlayerCallback!!)
                }
            }

            // Runs after the player exists, because the MediaSession context and setPlayer both
            // read msPlayer.
            setupPlayerNotificationManager()
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Init Player error: ${e.message}")
        } catch (e: Exception) {
            Log.e(TAG, "Init Player error: ${e.message}")
        }
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from API 26, so older versions post the placeholder
        // without creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                channelId,
                channelName, NotificationManager.IMPORTANCE_MIN
            )
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Builds the placeholder at minimum priority and with secret visibility, titled from the mini
     * config with empty strings when it is null.
     */
    private fun doForegroundThings() {

        createNotificationChannel()

        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(msMiniPlayerConfig?.songName ?: "")
            .setContentText(msMiniPlayerConfig?.description ?: "")
            .setOngoing(false)
            .setAutoCancel(true)
            .setVisibility(NotificationCompat.VISIBILITY_SECRET)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .build()
        // Assigning replaces every flag the builder set, leaving only FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_AUTO_CANCEL

        startForeground(notificationId, notification)

    }

    private fun setupPlayerNotificationManager() {

        notificationListener =
            object : PlayerNotificationManager.NotificationListener {
                override fun onNotificationPosted(
                    notificationId: Int,
                    notification: Notification,
                    onGoing: Boolean
                ) {
                    try {
                        // While playback keeps the notification ongoing, the service is
                        // re-promoted with the manager's notification. Otherwise
                        // stopForeground(false) leaves the notification visible but lets the
                        // service leave the foreground.
                        if (onGoing) {
                            startForeground(notificationId, notification)
                        } else {
                            stopForeground(false)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onNotificationCancelled(
                    notificationId: Int,
                    dismissedByUser: Boolean
                ) {
                    try {
                        // Removing the notification, whether the user dismissed it or not, stops
                        // the service, which leads on to onDestroy.
                        stopForeground(true)
                        stopSelf()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }


        Log.w(
            TAG, "msMiniPlayerConfig?.songName: ${msMiniPlayerConfig?.songName}"
        )

        mediaDescriptionAdapter =
            object : PlayerNotificationManager.MediaDescriptionAdapter {
                override fun createCurrentContentIntent(player: Player): PendingIntent? {
                    // Tapping the notification opens the app's launch activity. Request code 0
                    // with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls, and from API
                    // 31 a mutability flag is required, so FLAG_IMMUTABLE is added.
                    val activityIntent = packageManager.getLaunchIntentForPackage(packageName)

                    val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    } else {
                        PendingIntent.FLAG_UPDATE_CURRENT
                    }

                    return PendingIntent.getActivity(
                        this@VelbeVelService,
                        0,
                        activityIntent,
                        flags
                    )
                }

                // A non-empty notificationDescription wins; otherwise the mini config description
                // is used, else an empty string. For example, notificationDescription "" and
                // description "Live" give "Live".
                override fun getCurrentContentText(player: Player): String =
                    if (msConfig?.notificationDescription.isNullOrEmpty()) msMiniPlayerConfig?.description
                        ?: "" else msConfig?.notificationDescription ?: ""

                // Same precedence as the text: notificationSongName when non-empty, else the mini
                // config songName, else an empty string.
                override fun getCurrentContentTitle(player: Player): String =
                    if (msConfig?.notificationSongName.isNullOrEmpty()) msMiniPlayerConfig?.songName
                        ?: "" else msConfig?.notificationSongName ?: ""

                override fun getCurrentLargeIcon(
                    player: Player,
                    callback: PlayerNotificationManager.BitmapCallback
                ): Bitmap? {
                    // Always returns null at once; the image arrives later through
                    // callback.onBitmap, and the manager then updates the icon. There is no
                    // onLoadFailed override, so a failed load leaves the notification without a
                    // large icon.
                    try {
                        Log.w(
                            TAG,
                            "getCurrentLargeIcon: ${msMiniPlayerConfig?.imageUrl ?: "test"}"
                        )

                        val appCont = msContext?.get() ?: this@VelbeVelService

                        // The bitmap is delivered asynchronously through the callback
                        Glide
                            .with(appCont)
                            .asBitmap()
                            .load(msMiniPlayerConfig?.imageUrl ?: "")
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(object : CustomTarget<Bitmap>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                                ) {
                                    callback.onBitmap(resource)
                                }

                                // The bitmap has already been handed to the manager, so nothing
                                // here holds it to clear.
                                override fun onLoadCleared(placeholder: Drawable?) {}
                            })
                        return null
                    } catch (e: Exception) {
                        return null
                    }
                }
            }

        // Uses the same id and channel as the placeholder, so its notification takes the
        // placeholder's place.
        playerNotificationManager =
            PlayerNotificationManager.Builder(
                this,
                notificationId,
                channelId
            )
                .setChannelNameResourceId(R.string.notification_Channel_name)
                .setChannelDescriptionResourceId(R.string.notification_Channel_Description)
                .setMediaDescriptionAdapter(mediaDescriptionAdapter)
                .setNotificationListener(notificationListener)
                .build()

        // The buttons are hidden when msConfig is null; onConfigChange may switch them later, but
        // only when the matching notificationHas flag is true.
        playerNotificationManager.setUsePreviousAction(msConfig?.notificationHasPrevious ?: false)
        playerNotificationManager.setUseNextAction(msConfig?.notificationHasNext ?: false)

        // notificationIconUrl is passed as the small icon resource id.
        msConfig?.let { config ->
            playerNotificationManager.setSmallIcon(config.notificationIconUrl);
        }
        playerNotificationManager.setUseFastForwardAction(false)
        playerNotificationManager.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        playerNotificationManager.setUseRewindAction(false)
        // Priority only takes effect below API 26; from API 26 the channel's IMPORTANCE_MIN
        // governs.
        playerNotificationManager.setPriority(NotificationCompat.PRIORITY_MAX)

        // Uses the player's context when a player exists, else the service. The token handed to
        // the manager links the notification controls to this session.
        mediaSession = MediaSession(
            msPlayer?.get()?.playerContext ?: this,
            TAG
        )
        mediaSession.isActive = true
        playerNotificationManager.setMediaSessionToken(mediaSession.sessionToken)


        // The comparison is also true when msConfig is null, so colorizing is then enabled too.
        // The color comes from the mini config, which onLiveAudioCurrentSongChanged fills from
        // notificationColor.
        if (msConfig?.notificationColor != Color.WHITE) {
            playerNotificationManager.setColorized(true)
            msMiniPlayerConfig?.let {
                playerNotificationManager.setColor(it.color)
            }
        }

        // The overload that takes an export flag exists only from API 33, so older versions use
        // the two-argument form.
        if (!isReceiverRegistered) {
            isReceiverRegistered = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(
                    myBroadCastReceiver,
                    intentFilter,
                    Context.RECEIVER_EXPORTED
                );
            } else {
                registerReceiver(myBroadCastReceiver, intentFilter)
            }
        }

        // The player is attached last, so the first notification it triggers already has the
        // session, colors and actions set. With no player the manager shows nothing.
        playerNotificationManager.setPlayer(msPlayer?.get()?.getMsPlayer())

    }

    /**
     * Property initializers run at construction, so this exists before onCreate registers it, even
     * though it is declared after setupPlayerNotificationManager.
     */
    private val myBroadCastReceiver: BroadcastReceiver = NotificationReceiver()

    /**
     * Replaces the mini config and redraws at once; this needs playerNotificationManager to be
     * initialized.
     */
    fun overrideCurrentMiniPlayerConfig(config: MediastreamMiniPlayerConfig) {
        msMiniPlayerConfig = config
        updateContent()
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        Log.w(
            TAG,
            "onStartCommand: action: ${intent?.action}, flags: ${flags}, startId: ${startId}"
        )
        // A restart under START_STICKY delivers a null intent, and such a restart is not asked to
        // recur.
        if (intent == null) return START_NOT_STICKY

        try {
            when (intent.action) {
                // Each command with this action adds one more callback, so repeated starts attach
                // several instances.
                packageName + ".action.startforeground" -> {
                    msPlayer?.get()?.addPlayerCallback(object : VelbeVelCallback {
                        override fun onReady() {}

                        // When the player closes, the callback stored by initializeService is
                        // attached again.
                        override fun onPlayerClosed() {
                            if (msPlayerCallback != null) msPlayer?.get()
                                ?.addPlayerCallback(msPlayerCallback!!)
                        }

                        override fun onPlaybackErrors(error: JSONObject?) {}

                        override fun onEmbedErrors(error: JSONObject?) {}

                        override fun onPlay() {}

                        override fun onPause() {}

                        override fun onBuffering() {}

                        override fun onEnd() {}

                        override fun onNext() {}

                        override fun onPrevious() {}

                        override fun onAdErrorEvent(error: AdError) {}

                        override fun onAdEvents(type: AdEvent.AdEventType) {}

                        override fun onError(error: String?) {}

                        override fun onLocalSourceAdded() {}

                        override fun playerViewReady(msplayerView: PlayerView?) {}

                        override fun offFullscreen() {}

                        override fun onFullscreen(enteredForPip: Boolean) {}

                        override fun onCastAvailable(available: Boolean?) {}

                        override fun nextEpisodeLoadRequested(newUrl: String?) {
                            super.nextEpisodeLoadRequested(newUrl)
                        }

                        override fun onPlayerReload() {}

                        override fun onCastSessionStarting() {}

                        override fun onCastSessionStarted() {}

                        override fun onCastSessionStartFailed() {}

                        override fun onCastSessionEnding() {}

                        override fun onCastSessionEnded() {}

                        override fun onCastSessionResuming() {}

                        override fun onCastSessionResumed() {}

                        override fun onCastSessionResumeFailed() {}

                        override fun onCastSessionSuspended() {}

                        override fun onDismissButton() {}

                        override fun nextEpisodeIncoming(nextEpisodeId: String) {
                            msPlayerCallback?.nextEpisodeIncoming(nextEpisodeId)
                        }

                        // Later notification text and flags then read the new source's config.
                        override fun onNewSourceAdded(config: VelbeVelConfig) {
                            msConfig = config
                        }

                        // The mini config is replaced and redrawn only when loadNextAutomatically
                        // is true, while the buttons are toggled whenever their notificationHas
                        // flag is on. For example, notificationHasNext true with setStateNext
                        // false hides the next button.
                        override fun onConfigChange(config: MediastreamMiniPlayerConfig?) {
                            Log.w(TAG, "onConfigChange imageUrl: ${msMiniPlayerConfig?.imageUrl}")
                            if (msConfig?.loadNextAutomatically == true) {
                                msMiniPlayerConfig = config
                                updateContent()
                            }

                            if (msConfig?.notificationHasPrevious == true) playerNotificationManager.setUsePreviousAction(
                                config?.setStatePrev ?: false
                            )
                            if (msConfig?.notificationHasNext == true) playerNotificationManager.setUseNextAction(
                                config?.setStateNext ?: false
                            )
                        }

                        override fun onLiveAudioCurrentSongChanged(songData: JSONObject?) {
                            Log.w(TAG, "onLiveAudioCurrentSongChanged called: $songData")
                            // Song data is used only for live audio with automatic filling
                            // enabled; every other case resets the three fields to the configured
                            // notification values.
                            if (msConfig?.fillAutomaticallyAudioNotification == true && msConfig?.type == VelbeVelConfig.VideoTypes.LIVE && msConfig?.playerType==VelbeVelConfig.PlayerType.AUDIO) {
                                // A null songData is treated like an empty one.
                                if (songData == null || songData.length() == 0) {
                                    msMiniPlayerConfig?.songName = msConfig?.notificationSongName ?: ""
                                    msMiniPlayerConfig?.description = msConfig?.notificationDescription ?: ""
                                    msMiniPlayerConfig?.imageUrl = msConfig?.notificationImageUrl ?: ""
                                } else {
                                    // A missing key falls back to the matching notification field.
                                    // For example, {"artist":"A"} gives songName from
                                    // notificationSongName and description "A".
                                    msMiniPlayerConfig?.songName =  if (songData.has("song")) songData.optString("song") else msConfig?.notificationSongName ?: ""
                                    msMiniPlayerConfig?.description = if (songData.has("artist")) songData.optString("artist", "") else msConfig?.notificationDescription ?: ""
                                    msMiniPlayerConfig?.imageUrl = if (songData.has("poster")) songData.optString("poster", "") else msConfig?.notificationImageUrl ?: ""
                                }
                            } else {
                                msMiniPlayerConfig?.songName = msConfig?.notificationSongName ?: ""
                                msMiniPlayerConfig?.description = msConfig?.notificationDescription ?: ""
                                msMiniPlayerConfig?.imageUrl = msConfig?.notificationImageUrl ?: ""
                            }
                            // When msMiniPlayerConfig is null, the assignment and its right side
                            // are skipped. Otherwise a null msConfig, notificationColor or
                            // notificationIconUrl throws NullPointerException.
                            msMiniPlayerConfig?.color = msConfig?.notificationColor!!
                            msMiniPlayerConfig?.imageIconUrl = msConfig?.notificationIconUrl!!
                            updateContent()
                        }
                    })
                }

                // Removes the notification and stops the service, which then reaches onDestroy.
                packageName + ".action.stopforeground" -> {
                    stopForeground(true)
                    stopSelf()
                }
            }
            // Any non-null intent returns START_STICKY, including ones with unrecognized actions.
            return START_STICKY
        } catch (e: Exception) {
            Log.e(TAG, "Error onStartCommand: ${e.message}")
            return START_NOT_STICKY
        }
    }

    /**
     * Re-applies the session token, color and small icon, then invalidate makes the manager query
     * the description adapter again for title, text and large icon.
     */
    private fun updateContent() {

        Log.w(
            TAG,
            "msMiniPlayerConfig?.imageUrl: ${msMiniPlayerConfig?.imageUrl}"
        )

        if (this::mediaSession.isInitialized) {
            playerNotificationManager.setMediaSessionToken(mediaSession.sessionToken)
        }

        if (msConfig?.notificationColor != Color.WHITE) {
            playerNotificationManager.setColorized(true)
            msMiniPlayerConfig?.let {
                playerNotificationManager.setColor(it.color)
            }
        }

        msConfig?.let { config ->
            playerNotificationManager.setSmallIcon(config.notificationIconUrl);
        }

        playerNotificationManager.invalidate()
    }

    /**
     * Unregisters the receiver, detaches the player from the manager, releases the player and
     * session, then clears the static fields. After that, a new start needs initializeService
     * again, or onCreate fails its msContainer check.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.w(TAG, "onDestroy")

        unregisterReceiver()
        isReceiverRegistered = false

        if (this::playerNotificationManager.isInitialized) {
            playerNotificationManager.setPlayer(null)
        }
        // Released before msPlayer is cleared below, while the weak reference can still reach the
        // player.
        msPlayer?.get()?.releasePlayer()
        if (this::mediaSession.isInitialized) {
            mediaSession.isActive = false
            mediaSession.release()
        }

        msContext = null
        msConfig = null
        msContainer = null
        msMiniPlayerConfig = null
        msPlayer = null
        msPlayerCallback = null

        stopForeground(true)
        stopSelf()
    }

    inner class VelbeVelBinder : Binder() {
        fun getService(): VelbeVelService {
            return this@VelbeVelService
        }
    }

    /**
     * This is the binder onBind returns; it exposes the weak player reference, the service and the
     * MediaSession.
     */
    inner class VideoServiceBinder : Binder() {
        fun getMsPlayerInstance(): WeakReference<VelbeVel>? {
            return msPlayer
        }

        fun getService(): VelbeVelService {
            return this@VelbeVelService
        }

        fun getMediaSession(): MediaSession {
            return this@VelbeVelService.mediaSession
        }
    }

    /**
     * Does nothing when no player exists.
     */
    fun changeSpeed(
        playbackSpeed: Float
    ) {
        msPlayer?.get()?.changeSpeed(playbackSpeed)
    }

    private fun unregisterReceiver() {
        if (isReceiverRegistered) {
            unregisterReceiver(myBroadCastReceiver)
            isReceiverRegistered = false
        }
    }

    /**
     * stopSelf leads on to onDestroy, and the flag cleared here makes onDestroy's own unregister
     * call skip.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        stopSelf()
        unregisterReceiver()
    }
}
