/*
 * Shows one reel page in a vertically paged RecyclerView and plays either a content video on an
 * ExoPlayer borrowed from a shared PlayerPool or an ad on its own ExoPlayer driven by an IMA ads
 * loader. bindData stores the media source and item, resets per-item state when the item id
 * changes, fills the overlay, and either re-primes an attached content player or builds the ad
 * player. Attaching to the window asks the pool for a player, whose callback lands in setupPlayer;
 * detaching pauses and releases both players and the analytics collector. One shared
 * playerListener is registered on whichever player is current and turns playback events into view
 * visibility, host callbacks (only for the active reel), content analytics and a single ad
 * completion or failure per slot. bindLock serializes bindData and setupPlayer, while isInView,
 * isActiveReel and isPausedDueToNetwork gate playback, taps and callbacks.
 */
package am.mediastre.mediastreamplatformsdkandroid.reelsv2.viewpager

import am.mediastre.mediastreamplatformsdkandroid.VelbeVelCallback
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelConfig
import am.mediastre.mediastreamplatformsdkandroid.VelbeVelCustomizer
import am.mediastre.mediastreamplatformsdkandroid.R
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.PlayerPool
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.ReelsPlayerCollector
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.ReelsPreferencesManager
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem

import android.graphics.Color
import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.OptIn
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.android.flexbox.FlexboxLayout

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import org.json.JSONObject

/**
 * Entries in callbacks may be null and are skipped through safe calls, so a null list or null
 * entries simply receive nothing. ppid, when non-null, is set on every IMA settings object built
 * for ad loaders. The attach and detach overrides acquire and release players, so the holder only
 * owns a player while its view is attached.
 */
class ViewPagerMediaHolder(
    itemView: View,
    private val playerPool: PlayerPool,
    private val callbacks: List<VelbeVelCallback?>? = null,
    private val ppid: String? = null
) : RecyclerView.ViewHolder(itemView), View.OnAttachStateChangeListener {

    /**
     * The mute and metadata visibility settings are read from here each time they are applied, so
     * each bind and player setup picks up the current setting rather than a value cached in the
     * holder.
     */
    private val preferencesManager = ReelsPreferencesManager.getInstance(itemView.context)

    /**
     * Parent that the ad overlay container is added to, once, the first time showAdOverlay runs.
     */
    private val root: FrameLayout = itemView.findViewById(R.id.reels_item_root)
    /**
     * Shared surface for both players: setupPlayer attaches the content player, and setupAdPlayer
     * attaches the ad player after releasing the content one.
     */
    val playerView: PlayerView = itemView.findViewById(R.id.player_view)
    /**
     * Looked up inside playerView rather than itemView, and lazily, so the lookup happens on first
     * use. It is shown on every item change and release, and hidden once playback starts, the
     * player is ready or a real video size arrives.
     */
    private val thumbnailView: ImageView by lazy { playerView.findViewById(R.id.thumbnail_view) }
    /**
     * Visible only until the first STATE_READY after a bind or release, because later buffering is
     * gated by hasVideoStarted.
     */
    private val loadingIndicator: ProgressBar = itemView.findViewById(R.id.loading_indicator)
    /**
     * Its alpha is animated by showPlayPauseIndicator; the image is swapped before each flash.
     */
    private val playPauseIndicator: ImageView = itemView.findViewById(R.id.reels_play_pause_indicator)

    // Control buttons
    private val backButton: FrameLayout = itemView.findViewById(R.id.reels_back_button)
    /**
     * These buttons only forward clicks to the host lambdas; the icons are changed separately
     * through updateMuteIcon and updateVisibilityIcon.
     */
    private val muteButton: FrameLayout = itemView.findViewById(R.id.reels_mute_button)
    private val muteIcon: ImageView = itemView.findViewById(R.id.reels_mute_icon)
    private val visibilityButton: FrameLayout = itemView.findViewById(R.id.reels_visibility_button)
    private val visibilityIcon: ImageView = itemView.findViewById(R.id.reels_visibility_icon)

    /**
     * Resolved lazily inside playerView; the first access happens in the posted block in init,
     * where the tap listener is attached.
     */
    private val controllerRoot: FrameLayout by lazy { playerView.findViewById(R.id.reels_controller_root) }
    /**
     * Hidden for ad items and shown for content in bindContent; it is also the root of the
     * description expand transition.
     */
    private val contentOverlay: LinearLayout by lazy { playerView.findViewById(R.id.reels_content_overlay) }
    private val tagsContainer: FlexboxLayout by lazy { playerView.findViewById(R.id.reels_tags_container) }
    private val titleText: TextView by lazy { playerView.findViewById(R.id.reels_title) }
    private val descriptionText: TextView by lazy { playerView.findViewById(R.id.reels_description) }
    private val dateText: TextView by lazy { playerView.findViewById(R.id.reels_date) }

    // Callbacks
    var onBackClick: (() -> Unit)? = null
    /**
     * Host hooks, all optional. onTap is reached only through handleTap, so it never fires while
     * playback is paused for network loss.
     */
    var onMuteClick: (() -> Unit)? = null
    var onVisibilityToggle: (() -> Unit)? = null
    var onTap: (() -> Unit)? = null
    /** Fires once when an ad finishes, with the holder position and the ad id. */
    var onAdComplete: ((position: Int, adId: String) -> Unit)? = null
    /** Fires once when an ad fails to load or errors, with the holder position and the ad id. */
    var onAdFailed: ((position: Int, adId: String) -> Unit)? = null
    /** Fires after a content playback error so the next reel can be shown. */
    var onError: ((position: Int) -> Unit)? = null

    /**
     * Sets up the view once per holder; all per-item state is applied later in bindData.
     */
    init {
        // FIT keeps the whole frame visible, letterboxing videos whose aspect ratio differs from
        // the page.
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT

        // Setup control button links
        backButton.setOnClickListener { onBackClick?.invoke() }
        muteButton.setOnClickListener { onMuteClick?.invoke() }
        visibilityButton.setOnClickListener { onVisibilityToggle?.invoke() }

        // Attach click listener after controller fully inflates
        playerView.post {
            // The same handleTap path is used by the IMA TAPPED event, so controller taps and ad
            // taps behave alike.
            controllerRoot.setOnClickListener {
                handleTap()
            }
        }
    }

    /**
     * Shared tap gate: while isPausedDueToNetwork is set, taps are swallowed so the host cannot
     * toggle playback until resumeAfterNetwork clears the flag.
     */
    private fun handleTap() {
        if (isPausedDueToNetwork) return
        onTap?.invoke()
    }

    /**
     * The bound item; its id decides whether a rebind is the same item, and its isAd flag picks
     * the content or ad path in nearly every method.
     */
    private var currentReelItem: ReelItem? = null
    /**
     * Assigned in bindData and read by setupPlayer, so setupPlayer needs at least one bindData
     * call first; reading a lateinit property before assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mediaSource: MediaSource

    /** Content player acquired from the pool, or null when none is attached. */
    private var exoPlayer: ExoPlayer? = null
    /** Player currently attached to the view, either the content player or the ad player. */
    private var currentPlayer: ExoPlayer? = null

    /**
     * Set by pauseDueToNetwork and cleared by resumeAfterNetwork, on detach and when a different
     * item is bound.
     */
    @Volatile
    private var isPausedDueToNetwork = false
    /**
     * Gates every host callback, content error handling and network resume; set only through
     * setActive.
     */
    @Volatile private var isActiveReel = false // Track if this reel is the active one for callbacks
    /**
     * True between onViewAttachedToWindow and onViewDetachedFromWindow; setupPlayer refuses a
     * player and the IMA listeners ignore events while it is false.
     */
    @Volatile private var isInView = false
    /**
     * Set by playIfPossible when no player exists yet, consumed by setupPlayer to start playback,
     * and cleared by setupAdPlayer.
     */
    @Volatile private var pendingPlayRequestUponSetupPlayer = false
    /** Serializes bindData() and setupPlayer(). */
    private val bindLock = Object()
    /** Incremented on every [bindData] call; checked before priming the player with the new source. */
    @Volatile
    private var bindSequence = 0L
    /**
     * Getter alias, so each read returns the current exoPlayer value rather than a snapshot.
     */
    private val player get() = exoPlayer

    // Ads
    private var imaAdsLoader: ImaAdsLoader? = null

    /**
     * Kept alongside the ad player and cleared with it in releaseAdPlayer.
     */
    private var adMediaSourceFactory: DefaultMediaSourceFactory? = null
    /**
     * The ad's MediaItem, kept so reloadAd can rebuild the ad source on the same player; cleared
     * in releaseAdPlayer.
     */
    private var currentAdMediaItem: MediaItem? = null
    /** Dedicated player for ad items; non-null while an ad is set up. */
    private var adPlayer: ExoPlayer? = null
    /** Pending deferred ad reload; cancelled whenever the ad player is set up, released or ends. */
    private var reloadAdRunnable: Runnable? = null
    /** Guards duplicate terminal ad callbacks when multiple IMA events fire for one slot. */
    @Volatile
    private var adTerminalEventDispatched = false
    /** Ad overlay views that can be cached and reused */
    private var adOverlayContainer: LinearLayout? = null
    /**
     * Children of adOverlayContainer, created together with it; showAdOverlay sets their text and
     * visibility and toggleMetadataVisibility reads that visibility.
     */
    private var adTitleView: TextView? = null
    private var adDescriptionView: TextView? = null

    // Analytics tracking
    private var collector: ReelsPlayerCollector? = null
    /**
     * Updated on every position discontinuity and reset to 0 by releaseCollector.
     */
    private var lastPosition = 0L
    /** Time from bind to the first STATE_READY of content, reported once as player load. */
    private var playerLoadTime = 0L

    /** Play/pause indicator animator — cancelled before re-play to avoid visual conflicts. */
    private var playPauseAnimator: android.animation.ObjectAnimator? = null
    /** Set when a different item is bound; base for the player load time. */
    private var bindStartTime = 0L

    /**
     * Guards the player load event so it is reported once per collector lifetime; releaseCollector
     * resets it for the next item.
     */
    private var hasTrackedLoad = false
    /**
     * Reset to collapsed on each content bind; flipped by the description click listener.
     */
    private var isDescriptionExpanded = false
    /**
     * Last mute state passed to updateMuteIcon; the player volume itself is set in
     * applyGlobalMuteState.
     */
    private var isMuted = false
    /** True once the player reached STATE_READY; keeps the loading indicator hidden on later buffering. */
    private var hasVideoStarted = false

    /**
     * One listener object is added to either the content player or the ad player. It reads
     * currentPlayer instead of the event source, so durations and positions come from whichever
     * player is attached now.
     */
    private val playerListener = object : Player.Listener {
        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int
        ) {
            // Analytics Tracking Logic
            if (currentReelItem?.isAd == false && collector != null) {
                // Analytics run only for content with a live collector; lastPosition is still
                // updated below for every discontinuity.
                when (reason) {
                    Player.DISCONTINUITY_REASON_SEEK -> {
                        // A seek first closes the playing segment at the old position, then
                        // records the jump from the old position to the new one.
                        collector?.addPlayingEvent(oldPosition.positionMs)
                        collector?.addSeekEvent(newPosition.positionMs, oldPosition.positionMs)
                    }
                    Player.DISCONTINUITY_REASON_AUTO_TRANSITION -> {
                        val duration = currentPlayer?.duration ?: 0L
                        // Content loops through REPEAT_MODE_ALL, and a loop is recognized as a
                        // jump from the last second to the first second. With duration 30000 ms,
                        // old 29500 (> 29000) and new 200 (< 1000) counts as a full play to the
                        // end followed by a new play from 0. An unknown duration reads 0 and is
                        // skipped.
                        if (duration > 0 && oldPosition.positionMs > duration - 1000 && newPosition.positionMs < 1000) {
                            collector?.addPlayingEvent(duration)
                            collector?.addContentEndEvent(duration)
                            collector?.addPlayEvent(0)
                            collector?.track()
                        }
                    }
                }
            }
            lastPosition = newPosition.positionMs
        }
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // The suppression reason is read here but not used.
            if (!isPlaying && (currentPlayer?.playbackState != Player.STATE_BUFFERING) && (currentPlayer?.playWhenReady != false)) {
                currentPlayer?.playbackSuppressionReason
            }

            // Playing hides the thumbnail; host onPlay and onPause go out only for the active
            // reel, so preloaded neighbours stay silent.
            if (isPlaying) {
                thumbnailView.visibility = View.GONE
                if (isActiveReel) {
                    callbacks?.forEach { it?.onPlay() }
                }
            } else {
                if (isActiveReel) {
                    callbacks?.forEach { it?.onPause() }
                }
            }
            if (currentReelItem?.isAd == false) {
                if (isPlaying) {
                    // The collector is created lazily on the first content play, because it needs
                    // a current player and a bound item with tracking enabled.
                    initCollectorIfNeeded()
                    if (collector != null) {
                        val currentPos = currentPlayer?.currentPosition ?: 0L
                        // The load time is reported once and only after STATE_READY has set it;
                        // each play after that reports a play event at the current position.
                        if (!hasTrackedLoad && playerLoadTime > 0) {
                            collector?.addPlayerLoadEvent(playerLoadTime)
                            hasTrackedLoad = true
                        }
                        collector?.addPlayEvent(currentPos)
                        collector?.startCollector()
                    }
                }
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // Logged at error level with the item id and the raw state number for every state
            // change.
            Log.e("ReelsV2ViewPagerMediaHolder", "[Reels Debug] onPlaybackStateChanged: itemid: " + currentReelItem?.id + ", playbackState: " + playbackState + "")

            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    // The indicator is shown only before the first STATE_READY; rebuffering after
                    // playback has started leaves it hidden.
                    if (!hasVideoStarted) {
                        loadingIndicator.visibility = View.VISIBLE
                    }
                    if (currentReelItem?.isAd == false) {
                        // Buffering start time for the collector, for content only; the collector
                        // is null until the first play, so earlier buffering is not recorded.
                        collector?.setBufferingInit(System.currentTimeMillis())
                    }
                    if (isActiveReel) {
                        callbacks?.forEach { it?.onBuffering() }
                    }
                }
                Player.STATE_READY -> {
                    // Read from playWhenReady, not from isPlaying.
                    val isPlaying = currentPlayer?.playWhenReady ?: false
                    thumbnailView.visibility = View.GONE
                    loadingIndicator.visibility = View.GONE
                    // From here on, buffering keeps the loading indicator hidden until a different
                    // item is bound or the player is released.
                    hasVideoStarted = true

                    // For ads, hide the thumbnail and loader again shortly after, if the same ad is still bound.
                    if (currentReelItem?.isAd == true) {
                        val adId = currentReelItem?.id
                        // The id is captured before the delay, so if a different item is bound
                        // within the 100 ms the hiding is skipped.
                        itemView.postDelayed({
                            if (currentReelItem?.id == adId) {
                                thumbnailView.visibility = View.GONE
                                loadingIndicator.visibility = View.GONE
                            }
                        }, 100)
                    }

                    // Set once per item, measured from bindStartTime, which only changes when a
                    // different item is bound. Binding at time 1000 and reaching READY at 1850
                    // stores 850 ms, which onIsPlayingChanged reports on the first play.
                    if (currentReelItem?.isAd == false && playerLoadTime == 0L && !hasTrackedLoad) {
                        playerLoadTime = System.currentTimeMillis() - bindStartTime
                    }
                    if (isActiveReel) {
                        callbacks?.forEach { it?.onReady() }
                    }
                }
                Player.STATE_ENDED -> {
                    // Content end closes the playing segment at the full duration, records the end
                    // and flushes the collector.
                    if (currentReelItem?.isAd == false && collector != null) {
                        val currentDuration = currentPlayer?.duration ?: 0L
                        collector?.addPlayingEvent(currentDuration)
                        collector?.addContentEndEvent(currentDuration)
                        collector?.track()
                    }
                    if (isActiveReel) {
                        callbacks?.forEach { it?.onEnd() }
                    }
                    // The end of an ad item also counts as ad completion.
                    if (currentReelItem?.isAd == true) {
                        // Ad end goes through the same once-only dispatcher as the IMA completion
                        // events, so whichever signal comes first wins.
                        dispatchAdCompleteOnce("STATE_ENDED")
                    }
                }
                Player.STATE_IDLE -> {}
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            Log.e("ReelsV2ViewPagerMediaHolder", "Player error at position $bindingAdapterPosition: ${error.message}", error)
            // Only the active reel handles playback errors
            if (!this@ViewPagerMediaHolder.isActiveReel) {
                return
            }

            // Ad source errors reload the ad for a later return and move on;
            // any other ad error drops the ad slot.
            if (currentReelItem?.isAd == true) {
                // Any pending deferred reload is dropped so it cannot start after the error
                // handling below.
                reloadAdRunnable?.let { itemView.removeCallbacks(it) }
                reloadAdRunnable = null

                val exoError = error as? ExoPlaybackException
                // Only an ExoPlaybackException of TYPE_SOURCE counts as a source error; any other
                // type, or a PlaybackException that is not an ExoPlaybackException, takes the
                // failure branch.
                val isAdSourceError = exoError?.type == ExoPlaybackException.TYPE_SOURCE
                if (isAdSourceError) {
                    // Pause, reload the ad paused, and report completion so the next item is shown
                    Log.e("ReelsV2ViewPagerMediaHolder", "[Reels Ad] Ad source error at position $bindingAdapterPosition: ${error.message} — pausing, swiping next, reloading ad for return")
                    adPlayer?.pause()
                    reloadAd()
                    // Must follow reloadAd, which ends by setting playWhenReady to true; resetting
                    // it here keeps the reloaded ad paused until the reel is played again.
                    adPlayer?.playWhenReady = false
                    // Reported as completion rather than failure, so the slot stays with its
                    // reloaded ad while the host moves on.
                    dispatchAdCompleteOnce("SOURCE_ERROR")
                } else {
                    Log.e("ReelsV2ViewPagerMediaHolder", "[Reels Ad] Ad player error at position $bindingAdapterPosition: ${error.message} — removing ad slot")
                    dispatchAdFailedOnce("PLAYER_ERROR")
                }
                return
            }
            // Content errors reach the hosts twice: as a plain message here and as structured
            // details below.
            callbacks?.forEach { it?.onError(error.message ?: "Unknown playback error") }

            // Include error details for debugging
            try {
                // JSONObject.put can throw JSONException, which the catch below logs so that the
                // auto-advance still runs.
                val errorDetails = JSONObject().apply {
                    put("errorCode", error.errorCode)
                    put("message", error.message ?: "Unknown error")
                    put("cause", error.cause?.message ?: "Unknown cause")
                    put("position", bindingAdapterPosition)
                }

                callbacks?.forEach { it?.onPlaybackErrors(errorDetails) }
            } catch (e: Exception) {
                Log.e("ReelsV2ViewPagerMediaHolder", "Error creating error JSON", e)
            }

            // Auto-swipe to next reel after a delay
            itemView.postDelayed({
                Log.w("ReelsV2ViewPagerMediaHolder", "Auto-swiping to next reel due to error")
                // bindingAdapterPosition is read when the delayed runnable runs, not when the
                // error happened, so it is NO_POSITION (-1) if the holder has lost its position by
                // then.
                onError?.invoke(bindingAdapterPosition)
            }, 1500) // 1.5 second delay
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            // A real frame size means video is rendering, so the thumbnail and loader are hidden
            // even if READY or playing has not been seen yet.
            if (videoSize.width > 0 && videoSize.height > 0) {
                thumbnailView.visibility = View.GONE
                loadingIndicator.visibility = View.GONE
            }
        }
    }

    private fun applyGlobalMuteState() {
        // Applies to currentPlayer, so callers must assign currentPlayer before calling; volume is
        // 0 when muted and 1 otherwise, and the icon is kept in step.
        currentPlayer?.volume = if (preferencesManager.isMuted) 0f else 1f
        updateMuteIcon(preferencesManager.isMuted)
    }

    /**
     * Maps player constants to readable names; unknown values keep their number, so 7 becomes
     * UNKNOWN(7).
     */
    private fun playbackStateLabel(state: Int) = when (state) {
        Player.STATE_IDLE -> "IDLE"
        Player.STATE_BUFFERING -> "BUFFERING"
        Player.STATE_READY -> "READY"
        Player.STATE_ENDED -> "ENDED"
        else -> "UNKNOWN($state)"
    }

    /**
     * Same mapping for play-when-ready change reasons, with the number kept for unknown reasons.
     */
    private fun playWhenReadyChangeReasonLabel(reason: Int) = when (reason) {
        Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM -> "END_OF_MEDIA_ITEM"
        Player.PLAY_WHEN_READY_CHANGE_REASON_REMOTE -> "REMOTE"
        Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY -> "AUDIO_BECOMING_NOISY"
        Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS -> "AUDIO_FOCUS_LOSS"
        Player.PLAY_WHEN_READY_CHANGE_REASON_SUPPRESSED_TOO_LONG -> "SUPPRESSED_TOO_LONG"
        Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST -> "USER_REQUEST"
        else -> "UNKNOWN($reason)"
    }

    /**
     * Same mapping for playback suppression reasons.
     */
    private fun playbackSuppressionReasonLabel(reason: Int) = when (reason) {
        Player.PLAYBACK_SUPPRESSION_REASON_NONE -> "NONE"
        Player.PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS -> "TRANSIENT_AUDIO_FOCUS_LOSS"
        2 -> "UNSUITABLE_AUDIO_ROUTE"
        else -> "UNKNOWN($reason)"
    }


    /**
     * Builds the analytics collector at most once per item, only for content with msConfig
     * present, tracking enabled, a config present and a current player. The account falls back to
     * msConfig.accountID, the environment defaults to PRODUCTION, and the pool's bandwidth meter
     * is passed in.
     */
    @OptIn(UnstableApi::class)
    private fun initCollectorIfNeeded() {
        if (collector != null) return

        val reelItem = currentReelItem ?: return
        val config = reelItem.msConfig ?: return

        if (!config.trackEnable) return

        val velbeVelConfig = reelItem.config ?: return
        if (reelItem.isAd) return

        val mdstrmPid = velbeVelConfig.MDSTRMPID
        val mdstrmSid = velbeVelConfig.MDSTRMSID
        val mdstrmUid = velbeVelConfig.MDSTRMUID
        val exoPlayer = currentPlayer ?: return
        val environment = config.environment ?: VelbeVelConfig.Environment.PRODUCTION

        collector = ReelsPlayerCollector(
            exoPlayer,
            itemView.context,
            mdstrmPid,
            mdstrmSid,
            mdstrmUid,
            velbeVelConfig.account ?: config.accountID,
            reelItem.id,
            environment,
            playerPool.getBandwidthMeter()
        )
    }

    /**
     * Reports a manual pause at the current position to analytics.
     */
    fun trackManualPause() {
        // No-op for ads or before the first play has created a collector; otherwise it closes the
        // playing segment at the current position, records the pause there and flushes.
        val item = currentReelItem ?: return
        if (item.isAd || collector == null) return
        val pos = currentPlayer?.currentPosition ?: 0L
        collector?.addPlayingEvent(pos)
        collector?.addPauseEvent(pos)
        collector?.track()
    }

    /**
     * Flushes pending events before stopping and releasing, then resets load tracking so the next
     * item reports its own load time.
     */
    private fun releaseCollector() {
        collector?.track()
        collector?.stopCollector()
        collector?.release()
        collector = null
        
        hasTrackedLoad = false
        lastPosition = 0
        playerLoadTime = 0
    }

    /**
     * An ad item whose ad player is gone gets a new one. Otherwise, when neither player exists, a
     * content player is requested from the pool for this position, and the callback re-checks the
     * item and attachment under bindLock in setupPlayer.
     */
    override fun onViewAttachedToWindow(view: View) {
        isInView = true
        val item = currentReelItem

        if (item?.isAd == true && adPlayer == null) {
            // Ad view was recycled/re-bound but adPlayer was released — recreate it.
            setupAdPlayer(item)
        } else if (player == null && adPlayer == null) {
            playerPool.acquirePlayer(bindingAdapterPosition) { exo ->
                setupPlayer(player = exo)
            }
        }
    }

    /**
     * Everything playback-related is torn down: the network pause is cleared, both players are
     * paused, the collector is flushed and released, the content player goes back to the pool and
     * the ad player is destroyed. The next attach acquires again.
     */
    override fun onViewDetachedFromWindow(view: View) {
        isInView = false
        isPausedDueToNetwork = false
        
        exoPlayer?.pause()
        adPlayer?.pause()
        
        releaseCollector()
        releasePlayer(player = exoPlayer)
        releaseAdPlayer()
    }

    /**
     * Runs under bindLock so it cannot interleave with setupPlayer. A rebind with the same id
     * refreshes the overlay and source reference but keeps playback, analytics and ad dedupe
     * state; a new id resets them.
     */
    fun bindData(mediaSource: MediaSource, reelItem: ReelItem) {
        synchronized(bindLock) {
            // Each call gets its own sequence number, compared before the attached player is
            // re-primed.
            bindSequence++
            val seq = bindSequence

            this.mediaSource = mediaSource
            // A holder with no item yet compares null to the new id, so the first bind always
            // counts as a new item.
            val sameItem = currentReelItem?.id == reelItem.id
            if (!sameItem) {
                // Flushes the previous item's analytics before the new one starts; the load clock,
                // network pause and ad dedupe flag start fresh for the new item.
                releaseCollector()
                bindStartTime = System.currentTimeMillis()
                isPausedDueToNetwork = false
                adTerminalEventDispatched = false
            }
            this.currentReelItem = reelItem

            // Only reset the thumbnail when the content actually changed.
            if (!sameItem) {
                // Back to the pre-start state so buffering shows the loader again until the new
                // item's first STATE_READY.
                hasVideoStarted = false
                thumbnailView.visibility = View.VISIBLE
                loadingIndicator.visibility = View.VISIBLE
            }

            // Set thumbnail
            if (reelItem.thumbnail.isNotEmpty()) {
                // An empty thumbnail URL skips loading.
                Glide.with(itemView.context)
                    .load(reelItem.thumbnail)
                    .into(thumbnailView)
            }

            // Populate metadata
            bindContent(reelItem)

            // Setup time bar colors
            val timeBar: DefaultTimeBar? = playerView.findViewById(androidx.media3.ui.R.id.exo_progress)
            // The time bar is looked up by the media3 progress id and may be null; the colors come
            // from the item's player base_color.
            VelbeVelCustomizer.setupTimeBarColors(timeBar, reelItem.config?.player?.base_color, Color.WHITE, context = itemView.context)

            // Content: prime the attached player with the new source; ads get their own player
            if (!reelItem.isAd) {
                val exo = player
                if (exo != null) {
                    // A same-content rebind keeps the player as it is.
                    if (seq != bindSequence) return
                    if (!sameItem) {
                        // A new item resets the attached content player: new source, position 0,
                        // then prepare. A same-item rebind leaves it untouched.
                        exo.setMediaSource(mediaSource)
                        exo.seekTo(0)
                        exo.prepare()
                    }
                }
                // else setupPlayer() sets the media source once a player is acquired
            } else {
                // The ad player is rebuilt for a new item, or for the same ad item after its
                // player was released.
                if (!sameItem || adPlayer == null) setupAdPlayer(reelItem)
            }
        }
    }

    /**
     * Fills the overlay for the item. It must run after currentReelItem is assigned, because
     * bindTags and toggleMetadataVisibility read it.
     */
    private fun bindContent(reelItem: ReelItem) {
        if (reelItem.isAd) {
            // Hide all regular UI elements
            titleText.visibility = View.GONE
            descriptionText.visibility = View.GONE
            dateText.visibility = View.GONE
            tagsContainer.visibility = View.GONE
            tagsContainer
                .removeAllViews()

            // Show ad overlay with the item's title and description
            val adTitle = if (reelItem.showAdTitle && reelItem.title.isNotEmpty()) {
                reelItem.title
            } else ""
            val adDescription = if (reelItem.showAdDescription && !reelItem.description.isNullOrEmpty()) {
                reelItem.description ?: ""
            } else ""

            // Posted to run after the current pass; showAdOverlay builds the overlay views on its
            // first call.
            itemView.post {
                showAdOverlay(adTitle, adDescription)
            }
        } else {
            // Populate regular content overlay
            titleText.text = reelItem.title

            // Setup expandable description
            isDescriptionExpanded = false // Reset expansion state on rebind
            // Description is capped at 4 collapsed lines; setupExpandableDescription toggles
            // between 4 and 8.
            descriptionText.text = reelItem.description

            // Update expansion state AFTER setting text
            descriptionText.maxLines = 4

            setupExpandableDescription(reelItem.description)

            // Set date

            val formattedDate = formatDate(reelItem.date)
            // A null or empty date gives null text, and toggleMetadataVisibility then hides the
            // view.
            dateText.text = formattedDate
            bindTags(reelItem.tags)

            // Hide ad overlay for non-ad content
            hideAdOverlay()
        }

        // Content overlay is hidden for ads
        contentOverlay.visibility = if (reelItem.isAd) View.GONE else View.VISIBLE

        // Apply metadata visibility immediately so features respect the global preference on view recycling
        toggleMetadataVisibility(preferencesManager.isMetadataVisible)
    }

    /**
     * Empty or null text removes the listener, so a recycled holder cannot toggle a description
     * left over from an earlier item.
     */
    private fun setupExpandableDescription(description: String?) {
        if (description.isNullOrEmpty()) {
            descriptionText.setOnClickListener(null)
            return
        }

        // Expand/collapse toggle
        descriptionText.setOnClickListener {
            isDescriptionExpanded = !isDescriptionExpanded

            // Animate the size change
            val transition = androidx.transition.AutoTransition().apply {
                duration = 300
                interpolator = android.view.animation.DecelerateInterpolator()
            }

            // beginDelayedTransition captures the current layout first, so the maxLines change
            // below animates over 300 ms instead of jumping.
            androidx.transition.TransitionManager.beginDelayedTransition(contentOverlay, transition)

            // Update maxLines AFTER beginDelayedTransition
            descriptionText.maxLines = if (isDescriptionExpanded) 8 else 4
        }
    }

    /**
     * Rebuilds the tag chips from scratch each bind. The count is capped by
     * msConfig.maxAllowedReelsTags, or 10 when absent, so 14 tags with no config show the first
     * 10.
     */
    private fun bindTags(tags: List<String>?) {
        tagsContainer.removeAllViews()

        if (tags.isNullOrEmpty()) {
            tagsContainer.visibility = View.GONE
            return
        }

        tagsContainer.visibility = View.VISIBLE

        // Get max tags from config (default 10)
        val maxTags = currentReelItem?.msConfig?.maxAllowedReelsTags ?: 10

        // Limit tags
        val tagsToShow = tags.take(maxTags)

        // Get dimensions
        val resources = itemView.context.resources
        val paddingH = resources.getDimensionPixelSize(R.dimen.reels_tag_padding_horizontal)
        val paddingV = resources.getDimensionPixelSize(R.dimen.reels_tag_padding_vertical)
        val spacing = resources.getDimensionPixelSize(R.dimen.reels_tag_spacing)

        tagsToShow.forEach { tag ->
            val tagView = TextView(itemView.context).apply {
                // Tags are shown upper-cased, in 12sp bold text on the tag background drawable.
                text = tag.uppercase()
                setTextColor(ContextCompat.getColor(itemView.context, R.color.reels_tag_text))
                textSize = 12f
                typeface = Typeface.DEFAULT_BOLD
                background = ContextCompat.getDrawable(itemView.context, R.drawable.reels_tag_background)
                setPadding(paddingH, paddingV, paddingH, paddingV)
            }

            val params = FlexboxLayout.LayoutParams(
                FlexboxLayout.LayoutParams.WRAP_CONTENT,
                FlexboxLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // Right and bottom margins only, so chips are spaced both along a row and between
                // wrapped rows.
                setMargins(0, 0, spacing, spacing)
            }

            tagsContainer.addView(tagView, params)
        }
    }

    /**
     * An ad item whose ad player is gone gets a new ad player while attached, which starts itself
     * if the reel is active. Otherwise an existing ad player is played, then a content player
     * through the pool; with no player at all, the request is remembered for setupPlayer.
     */
    fun playIfPossible() {
        val item = currentReelItem
        // Dynamic recreation if Ad player was destroyed (e.g. skipped/completed)
        if (item?.isAd == true && adPlayer == null && isInView) {
            setupAdPlayer(item)
        } else {
            // Ad player already exists — just play it and return.
            // Falling through would double-play (e.g. adPlayer.play() + playerPool.play()).
            adPlayer?.let {
                it.play()
                return
            }
            val exo = player
            exo?.let { playerPool.play(it) }
            if (exo == null && adPlayer == null) {
                // No player yet — play once setupPlayer() provides one.
                pendingPlayRequestUponSetupPlayer = true
            }
        }
    }

    /** Releases the ad player if one is set up. */
    fun releaseAdPlayerIfNeeded() {
        // Lets callers drop the ad player without touching the content player.
        if (adPlayer != null) releaseAdPlayer()
    }

    /**
     * Plain pause of both players; unlike pauseDueToNetwork it sets no flag, so taps keep working.
     */
    fun pause() {
        exoPlayer?.pause()
        adPlayer?.pause()
    }

    /** Marks whether this holder is the active reel. */
    fun setActive(active: Boolean) {
        // Only flips the flag; callers still start or pause playback through playIfPossible and
        // pause.
        isActiveReel = active
    }

    /**
     * Pause the player when network is lost.
     */
    fun pauseDueToNetwork() {
        // Idempotent: only the first call sets the flag and pauses, so repeated network-lost
        // signals do nothing more.
        if (isPausedDueToNetwork) return
        isPausedDueToNetwork = true

        // Pause whichever player is currently bound: main content or ad.
        // Both may be null if the view is not attached or the player was recycled.
        exoPlayer?.pause()
        adPlayer?.pause()
    }

    /**
     * Resumes playback when the network reconnects.
     */
    fun resumeAfterNetwork() {
        // Clears the flag even when this reel is not active, so a later playIfPossible is not
        // blocked by it. An ad player takes precedence; content resumes through the pool.
        if (!isPausedDueToNetwork) return
        isPausedDueToNetwork = false
        // Only resume if this holder is the currently active/visible page
        if (!isActiveReel) return
        adPlayer?.let {
            it.play()
            return
        }
        player?.let { playerPool.play(it) }
    }

    /**
     * Detaches the content player from this holder and returns it to the pool.
     */
    private fun releasePlayer(player: ExoPlayer?) {
        player?.removeListener(playerListener)
        playerPool.releasePlayer(bindingAdapterPosition, player ?: exoPlayer)

        // Show the thumbnail and loader until a player is attached again.
        exoPlayer = null
        currentPlayer = null
        playerView.player = null
        hasVideoStarted = false // reset so recycled holder shows loadingIndicator
        thumbnailView.visibility = View.VISIBLE
        loadingIndicator.visibility = View.VISIBLE
    }

    /**
     * Called by playerPool once a player slot is free.
     * Guards against the stale-bind race: if currentReelItem was reassigned to an Ad
     * between acquirePlayer() firing and this callback running, skip setup entirely so
     * we don't add a content listener AND an ad listener on the same player.
     */
    internal fun setupPlayer(player: ExoPlayer) {
        synchronized(bindLock) {
            val item = currentReelItem
            // An ad item or an existing ad player means the content player is not wanted; it goes
            // straight back to the pool without a listener having been added.
            if (item?.isAd == true || adPlayer != null) {
                playerPool.releasePlayer(bindingAdapterPosition, player)
                return
            }
            // A callback that arrives after detach returns the player to the pool and leaves the
            // view in its loading state.
            if (!isInView) {
                releasePlayer(player = player)
                return
            }

            // A different player already attached to this holder is returned to the pool first, so
            // the holder never holds two content players.
            if (player != exoPlayer) {
                releasePlayer(player = exoPlayer)
            }

            player.addListener(playerListener)
            // Content loops; loop boundaries are detected in onPositionDiscontinuity for
            // analytics.
            player.repeatMode = Player.REPEAT_MODE_ALL
            player.setMediaSource(mediaSource)
            player.seekTo(player.currentPosition)

            // Assign directly — do NOT go through playerView.getPlayer() getter
            exoPlayer = player
            currentPlayer = player
            // Prepared only after exoPlayer and currentPlayer point at this player, so listener
            // callbacks during preparation read the right player.
            player.prepare()

            // Attach the player to the view and show the controller
            playerView.player = player
            playerView.showController()

            // Must come after currentPlayer is assigned, because applyGlobalMuteState sets the
            // volume on currentPlayer.
            applyGlobalMuteState()
            // Honors a playIfPossible call made before any player existed, then clears the
            // request.
            if (pendingPlayRequestUponSetupPlayer) {
                playerPool.play(player)
                pendingPlayRequestUponSetupPlayer = false
            }
        }
    }

    // MARK: - Ads Support

    private fun createAdErrorListener(): com.google.ads.interactivemedia.v3.api.AdErrorEvent.AdErrorListener {
        // A fresh listener is built for every new ads loader. Errors after detach are ignored;
        // otherwise the pending reload is dropped, active reels forward the error to hosts, and
        // the slot is reported as failed once.
        return com.google.ads.interactivemedia.v3.api.AdErrorEvent.AdErrorListener { adErrorEvent ->
            if (!isInView) return@AdErrorListener

            reloadAdRunnable?.let { itemView.removeCallbacks(it) }
            reloadAdRunnable = null

            if (isActiveReel) {
                callbacks?.forEach { it?.onAdErrorEvent(adErrorEvent.error) }
            }

            Log.e(
                "ReelsV2ViewPagerMediaHolder",
                "[Reels Ad] Ad error at position $bindingAdapterPosition: ${adErrorEvent.error?.message} — removing ad slot"
            )
            dispatchAdFailedOnce("AD_ERROR_EVENT")
        }
    }

    /**
     * Builds the IMA event listener for each new loader. Events after detach are ignored, and the
     * periodic AD_PROGRESS events are kept out of the logs and host callbacks.
     */
    private fun createAdEventListener(): com.google.ads.interactivemedia.v3.api.AdEvent.AdEventListener {
        return com.google.ads.interactivemedia.v3.api.AdEvent.AdEventListener { adEvent ->
            if (!isInView) return@AdEventListener

            if (adEvent.type != com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.AD_PROGRESS) {
                Log.w("ReelsV2ViewPagerMediaHolder", "[Reels Ad] IMA event at position $bindingAdapterPosition: ${adEvent.type}")
            }

            if (isActiveReel && adEvent.type != com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.AD_PROGRESS) {
                callbacks?.forEach { it?.onAdEvents(adEvent.type) }
            }

            when (adEvent.type) {
                com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.LOADED -> {
                    try {
                        // The event must carry an ad and the bound item must still be an ad;
                        // otherwise the event does not touch the overlay.
                        val ad = adEvent.ad ?: return@AdEventListener
                        val stableReelItem = currentReelItem?.takeIf { it.isAd } ?: return@AdEventListener
                        Log.w("ReelsV2ViewPagerMediaHolder", "[Reels Ad] Ad LOADED at position $bindingAdapterPosition, title=${ad.title?.take(30)}")

                        val adTitle = if (stableReelItem.showAdTitle) {
                            // With the flag on, the ad's own non-blank text is preferred and the
                            // item's text is the fallback; with the flag off the text is empty and
                            // showAdOverlay hides that line.
                            ad.title?.takeIf { it.isNotBlank() } ?: stableReelItem.title
                        } else {
                            ""
                        }

                        val adDescription = if (stableReelItem.showAdDescription) {
                            ad.description?.takeIf { it.isNotBlank() } ?: stableReelItem.description ?: ""
                        } else {
                            ""
                        }

                        // Posted so the overlay views are changed from the view's message queue.
                        itemView.post {
                            showAdOverlay(adTitle, adDescription)
                        }
                    } catch (e: Exception) {
                        Log.e("ReelsV2ViewPagerMediaHolder", "[Reels Ad] Error handling ad LOADED event: ${e.message}")
                    }
                }
                com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.ALL_ADS_COMPLETED,
                com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                    Log.w("ReelsV2ViewPagerMediaHolder", "[Reels Ad] Ad complete at position $bindingAdapterPosition -> swipe next")
                    reloadAdRunnable?.let { itemView.removeCallbacks(it) }
                    reloadAdRunnable = null
                    dispatchAdCompleteOnce(adEvent.type.name)
                }
                com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.SKIPPED -> {
                    Log.w("ReelsV2ViewPagerMediaHolder", "[Reels Ad] Ad skipped at position $bindingAdapterPosition -> swipe next")
                    reloadAdRunnable?.let { itemView.removeCallbacks(it) }
                    reloadAdRunnable = null
                    // A skip is reported as completion, not as failure.
                    dispatchAdCompleteOnce("SKIPPED")
                }
                com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.TAPPED -> {
                    Log.w("ReelsV2ViewPagerMediaHolder", "[Reels Ad] Ad TAPPED at position $bindingAdapterPosition")
                    // Uses the same gate as controller taps, so an ad tap is ignored while paused
                    // for network loss.
                    handleTap()
                }
                else -> {}
            }
        }
    }

    /**
     * The container and its two text views are built on the first call and added to root; later
     * calls only update text and visibility. Each line is hidden when blank, and the container is
     * hidden when metadata is off or both lines are blank. Exceptions are logged and swallowed.
     */
    private fun showAdOverlay(title: String, description: String) {
        try {
            // Build the overlay views once and reuse them
            if (adOverlayContainer == null) {
                adOverlayContainer = LinearLayout(itemView.context).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(dpToPx(16), 0, dpToPx(16), dpToPx(16))
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = android.view.Gravity.BOTTOM
                    }
                }

                adTitleView = TextView(itemView.context).apply {
                    textSize = 16f
                    setTextColor(Color.WHITE)
                    typeface = Typeface.DEFAULT_BOLD
                    setShadowLayer(4f, 0f, 0f, Color.BLACK)
                }

                adDescriptionView = TextView(itemView.context).apply {
                    textSize = 14f
                    setTextColor(Color.WHITE)
                    setShadowLayer(4f, 0f, 0f, Color.BLACK)
                    setPadding(0, dpToPx(8), 0, 0)
                }

                adOverlayContainer?.addView(adTitleView)
                adOverlayContainer?.addView(adDescriptionView)
                root.addView(adOverlayContainer)
            }

            val hasTitle = title.isNotBlank()
            val hasDescription = description.isNotBlank()

            adTitleView?.apply {
                text = title
                visibility = if (hasTitle) View.VISIBLE else View.GONE
            }

            adDescriptionView?.apply {
                text = description
                visibility = if (hasDescription) View.VISIBLE else View.GONE
            }

            // Show the container only when metadata is enabled and there is text to show
            adOverlayContainer?.apply {
                visibility = if (!preferencesManager.isMetadataVisible || (!hasTitle && !hasDescription)) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                // Raised above the player view each time, so the overlay stays on top.
                bringToFront() // Keep the overlay above the player
            }

        } catch (e: Exception) {
            Log.e("ReelsV2ViewPagerMediaHolder", "Error showing ad overlay: ${e.message}")
        }
    }

    /**
     * Hides the reusable overlay without removing it, so showAdOverlay can show it again.
     */
    private fun hideAdOverlay() {
        try {
            adOverlayContainer?.visibility = View.GONE
        } catch (e: Exception) {
            Log.e("AdOverlay", "Error hiding ad overlay: ${e.message}")
        }
    }

    /**
     * Multiplies by the screen density and truncates; at density 2.625, 16 dp gives 42 px.
     */
    private fun dpToPx(dp: Int): Int {
        return (dp * itemView.context.resources.displayMetrics.density).toInt()
    }

    /**
     * Reads a UTC timestamp laid out as year-month-day, a T, then hours, minutes and seconds, and
     * returns it as month-day-year. Text after the seconds is ignored by parse. A value that
     * cannot be parsed is returned unchanged, and only null or empty input gives null.
     */
    private fun formatDate(dateString: String?): String? {
        if (dateString.isNullOrEmpty()) return null
        return try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            inputFormat.timeZone = TimeZone.getTimeZone("UTC")
            val date = inputFormat.parse(dateString)
            val outputFormat = SimpleDateFormat("MM-dd-yyyy", Locale.US)

            if (date != null) outputFormat.format(date) else dateString
        } catch (e: Exception) {
            Log.e("ReelsV2ViewPagerMediaHolder", "Error parsing date: $dateString", e)
            dateString
        }
    }

    /**
     * Rebuilds the IMA AdsLoader and reloads the current ad item on the existing ad player.
     */
    private fun reloadAd() {
        val ap = adPlayer ?: return
        val ad = currentAdMediaItem ?: return
        Log.w("ReelsV2ViewPagerMediaHolder", "[Reels Ad] reloadAd at position $bindingAdapterPosition")
        try {
            imaAdsLoader?.release()
            val imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings()
            ppid?.let { imaSdkSettings.setPpid(it) }
            imaAdsLoader = ImaAdsLoader.Builder(itemView.context)
                .setAdUiElements(emptySet())
                .setImaSdkSettings(imaSdkSettings)
                .setAdEventListener(createAdEventListener())
                .setAdErrorListener(createAdErrorListener())
                .build()

            // Recreate media source factory with the new ImaAdsLoader
            val factory = DefaultMediaSourceFactory(itemView.context)
                .setDataSourceFactory(DefaultDataSource.Factory(itemView.context))
                .setLocalAdInsertionComponents(
                    { imaAdsLoader },
                    playerView
                )

            // Stop the player to reset its state before loading the ad again.
            ap.stop()
            ap.setMediaSource(factory.createMediaSource(ad))
            imaAdsLoader?.setPlayer(ap)
            ap.prepare()
            applyGlobalMuteState()
            ap.playWhenReady = true
            Log.w("ReelsV2ViewPagerMediaHolder", "[Reels Ad] reloadAd ok at position $bindingAdapterPosition")
        } catch (e: Exception) {
            Log.e("ReelsV2ViewPagerMediaHolder", "[Reels Ad] reloadAd failed at position $bindingAdapterPosition", e)
        }
    }

    /** Creates a dedicated player with an IMA ads loader for the ad item. */
    private fun setupAdPlayer(reelItem: ReelItem) {
        Log.w("ReelsV2ViewPagerMediaHolder", "[Reels Ad] setupAdPlayer at position $bindingAdapterPosition")
        // Cancel any pending delayed ad reload
        reloadAdRunnable?.let { itemView.removeCallbacks(it) }
        reloadAdRunnable = null
        adTerminalEventDispatched = false
        // Release any existing ad player first
        releaseAdPlayer()
        // Release the main player so the ad can use the surface
        releasePlayer(player = exoPlayer)
        thumbnailView.visibility = View.GONE
        loadingIndicator.visibility = View.GONE

        currentAdMediaItem = reelItem.mediaItem

        val imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings()
        ppid?.let { imaSdkSettings.setPpid(it) }

        // An empty set of ad UI elements is passed to the IMA settings.
        imaAdsLoader = ImaAdsLoader.Builder(itemView.context)
            .setAdUiElements(emptySet())
            .setImaSdkSettings(imaSdkSettings)
            .setAdEventListener(createAdEventListener())
            .setAdErrorListener(createAdErrorListener())
            .build()

        // The ad insertion provider reads imaAdsLoader when called, and playerView serves as the
        // ad view container.
        val mediaSourceFactory = DefaultMediaSourceFactory(itemView.context)
            .setDataSourceFactory(DefaultDataSource.Factory(itemView.context))
            .setLocalAdInsertionComponents(
                { imaAdsLoader },
                playerView
            )
        this.adMediaSourceFactory = mediaSourceFactory

        // Built here rather than taken from the pool, and fully released in releaseAdPlayer.
        val newAdPlayer = ExoPlayer.Builder(itemView.context)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()
        this.adPlayer = newAdPlayer

        // The controller stays enabled, but it does not auto-show for the ad and is not hidden on
        // touch.
        playerView.apply {
            useController = true
            controllerAutoShow = false
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            controllerHideOnTouch = false
            visibility = View.VISIBLE
            keepScreenOn = true
        }

        try {
            newAdPlayer.addListener(playerListener)
            // No looping, so the end of the ad reaches STATE_ENDED and reports completion.
            newAdPlayer.repeatMode = Player.REPEAT_MODE_OFF

            playerView.player = newAdPlayer

            // Assign directly — do NOT go through playerView.getPlayer() getter
            this.currentPlayer = newAdPlayer

            val mediaSource = mediaSourceFactory.createMediaSource(reelItem.mediaItem)
            newAdPlayer.setMediaSource(mediaSource)
            // The loader gets the player before prepare() starts loading the ad source.
            imaAdsLoader?.setPlayer(newAdPlayer)
            newAdPlayer.prepare()

            // Called after currentPlayer points at the ad player, so the global mute setting
            // applies to the ad.
            applyGlobalMuteState()

            // Re-layout the view once the ad player is attached
            playerView.post {
                playerView.requestLayout()
                playerView.invalidate()
            }

            // Starts only when attached and active; otherwise the ad waits for playIfPossible. The
            // pending content request is cleared either way, since the ad path does not use it.
            if (isInView && isActiveReel) {
                newAdPlayer.playWhenReady = true
                pendingPlayRequestUponSetupPlayer = false
            } else {
                pendingPlayRequestUponSetupPlayer = false
            }
        } catch (e: Exception) {
            // The listener is removed before rethrowing, so no content-style callbacks arrive from
            // a half-built ad player.
            newAdPlayer.removeListener(playerListener)
            Log.e("ReelsV2ViewPagerMediaHolder", "Failed to setup ad player", e)
            throw e
        }
    }

    /**
     * Full teardown of the ad side: pending reload, overlay, listener, player, loader and stored
     * item are dropped, and the dedupe flag is reset for the next slot.
     */
    private fun releaseAdPlayer() {
        // Cancel any pending delayed ad reload
        reloadAdRunnable?.let { itemView.removeCallbacks(it) }
        reloadAdRunnable = null

        hideAdOverlay()
        adPlayer?.removeListener(playerListener)
        adPlayer?.release()
        adPlayer = null
        imaAdsLoader?.release()
        imaAdsLoader = null
        currentAdMediaItem = null
        adMediaSourceFactory = null
        adTerminalEventDispatched = false
    }

    /**
     * Shares adTerminalEventDispatched with dispatchAdFailedOnce, so at most one completion or
     * failure is reported per slot until bindData with a new id, setupAdPlayer or releaseAdPlayer
     * resets it. Content items are ignored.
     */
    private fun dispatchAdCompleteOnce(reason: String) {
        val item = currentReelItem ?: return
        if (!item.isAd) return
        if (adTerminalEventDispatched) {
            Log.w("ReelsV2ViewPagerMediaHolder", "[Reels Ad] Ignoring duplicate ad complete for ${item.id}, reason=$reason")
            return
        }
        // bindingAdapterPosition is -1 (NO_POSITION) while the holder has no adapter position.
        val pos = bindingAdapterPosition
        // Returning here leaves the flag unset, so a later terminal event with a valid position
        // can still report.
        if (pos == RecyclerView.NO_POSITION) {
            Log.w("ReelsV2ViewPagerMediaHolder", "[Reels Ad] Ignoring ad complete with NO_POSITION, reason=$reason")
            return
        }
        adTerminalEventDispatched = true
        onAdComplete?.invoke(pos, item.id)
    }

    /**
     * Same once-only rules as dispatchAdCompleteOnce, reporting through onAdFailed instead.
     */
    private fun dispatchAdFailedOnce(reason: String) {
        val item = currentReelItem ?: return
        if (!item.isAd) return
        if (adTerminalEventDispatched) {
            Log.w("ReelsV2ViewPagerMediaHolder", "[Reels Ad] Ignoring duplicate ad failure for ${item.id}, reason=$reason")
            return
        }
        val pos = bindingAdapterPosition
        if (pos == RecyclerView.NO_POSITION) {
            Log.w("ReelsV2ViewPagerMediaHolder", "[Reels Ad] Ignoring ad failure with NO_POSITION, reason=$reason")
            return
        }
        adTerminalEventDispatched = true
        onAdFailed?.invoke(pos, item.id)
    }

    // MARK: - UI State Updates

    fun updateMuteIcon(isMuted: Boolean) {
        // Changes only the stored state and the icon; the volume is set in applyGlobalMuteState.
        this.isMuted = isMuted
        val iconRes = if (isMuted) R.drawable.ic_reels_volume_off else R.drawable.ic_reels_volume_on
        muteIcon.setImageResource(iconRes)
    }




    fun updateVisibilityIcon(isVisible: Boolean) {
        // Only swaps the icon; visibility of the metadata itself is applied through
        // toggleMetadataVisibility.
        val iconRes = if (isVisible) R.drawable.ic_visibility_on else R.drawable.ic_visibility_off
        visibilityIcon.setImageResource(iconRes)
    }

    /**
     * Each content field is shown only when visibility is on and its value is present; a date
     * counts as present whenever it is non-empty, because formatDate returns the raw text when
     * parsing fails.
     */
    fun toggleMetadataVisibility(isVisible: Boolean) {
        val item = currentReelItem

        // Each metadata field is shown only when enabled and non-empty
        titleText.visibility = if (isVisible && !item?.title.isNullOrEmpty()) View.VISIBLE else View.GONE
        descriptionText.visibility = if (isVisible && !item?.description.isNullOrEmpty()) View.VISIBLE else View.GONE
        dateText.visibility = if (isVisible && formatDate(item?.date) != null) View.VISIBLE else View.GONE
        tagsContainer.visibility = if (isVisible && !item?.tags.isNullOrEmpty()) View.VISIBLE else View.GONE

        if (item?.isAd == true) {
            // For ads, the container follows whatever text lines the last showAdOverlay left
            // visible, so turning metadata on never shows an empty overlay.
            val hasAdContent = adTitleView?.visibility == View.VISIBLE || adDescriptionView?.visibility == View.VISIBLE
            adOverlayContainer?.visibility = if (isVisible && hasAdContent) View.VISIBLE else View.GONE
        }
    }


    /**
     * Flashes the play or pause icon over the reel.
     */
    fun showPlayPauseIndicator(isPlaying: Boolean) {
        // Flashes the play icon for a true argument and the pause icon for false.
        val iconRes = if (isPlaying) R.drawable.ic_reels_play else R.drawable.ic_reels_pause
        playPauseIndicator.setImageResource(iconRes)

        // Cancel any in-flight animation before re-playing to avoid visual conflicts.
        playPauseAnimator?.cancel()
        // Reset to invisible before the new animation, so a cancelled flash cannot leave the icon
        // half shown.
        playPauseIndicator.alpha = 0f

        // Keyframe animator: alpha 0 → 1 → 1 → 0 (fade in/out)
        playPauseAnimator = android.animation.ObjectAnimator.ofFloat(
            playPauseIndicator, "alpha", 0f, 1f, 1f, 0f
        ).apply {
            // With four evenly spaced keyframes over 600 ms, the icon fades in over 0–200 ms,
            // holds until 400 ms, then fades out by 600 ms.
            duration = 600
            start()
        }
    }
}
