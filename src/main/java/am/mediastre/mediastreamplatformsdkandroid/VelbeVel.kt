package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.analytics.comscore.ComscoreAnalyticsManager
import am.mediastre.mediastreamplatformsdkandroid.analytics.konodrac.KonodracAnalyticsManager
import am.mediastre.mediastreamplatformsdkandroid.api.ApiService
import am.mediastre.mediastreamplatformsdkandroid.databinding.DaiClickerBinding
import am.mediastre.mediastreamplatformsdkandroid.databinding.ExoPlaybackControlViewBinding
import am.mediastre.mediastreamplatformsdkandroid.databinding.NextEpisodeOverlayBinding
import am.mediastre.mediastreamplatformsdkandroid.databinding.PlayerViewLayoutBinding
import am.mediastre.mediastreamplatformsdkandroid.databinding.ProgressBarLayoutBinding
import am.mediastre.mediastreamplatformsdkandroid.databinding.ViewZoomLevelOverlayBinding
import am.mediastre.mediastreamplatformsdkandroid.model.config.ConfigMain
import am.mediastre.mediastreamplatformsdkandroid.reelsv2.ReelsV2Handler
import am.mediastre.mediastreamplatformsdkandroid.subtitle.CustomSubtitleParserFactory
import am.mediastre.mediastreamplatformsdkandroid.utils.FakeTimelineView
import am.mediastre.mediastreamplatformsdkandroid.utils.Util

import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.SeekBar

import androidx.fragment.app.FragmentManager
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Metadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.ima.ImaAdsLoader
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.extractor.metadata.id3.TextInformationFrame
import androidx.media3.session.MediaController
import androidx.media3.ui.PlayerView

import com.google.ads.interactivemedia.v3.api.ImaSdkFactory

import java.net.InetAddress
import java.util.Locale
import java.util.Timer
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * The player: reads the media info of a [VelbeVelConfig] (or plays its src), builds the media
 * item, creates and prepares a media3 ExoPlayer shown in a PlayerView, and reports its events to
 * every [VelbeVelCallback] added.
 *
 * Created by a view over a FrameLayout (msContainer, which receives the player's own PlayerView
 * unless the config brings a customPlayerView) or by the audio services (isAudioService).
 */
class VelbeVel(
    context: Context,
    var msConfig: VelbeVelConfig?,
    private val msContainer: FrameLayout?,
    msPlayerView: FrameLayout?,
    var msMiniPlayerConfig: MediastreamMiniPlayerConfig? = null,
    isAudioService: Boolean = false
) {
    constructor(
        context: Context,
        config: VelbeVelConfig,
        container: FrameLayout,
        playerView: PlayerView,
        fragmentManager: FragmentManager
    ) : this(context, config, container, playerView, null, false) {
        this.fragmentManager = fragmentManager
    }

    val TAG = "VelbeVel"
    val TAGDEBUG = "MP-Debug"
    /** Base of the reels' related-media and media-info requests. */
    val EMBED_HOST = "https://mdstrm.com"
    /** The publisher provided id that the reels' IMA ad requests carry. */
    val PPID: String? get() = msConfig?.googleImaPpid

    /** The media info of the current item as the server answered it (read by reflection too). */
    var mediaInfo: ConfigMain? = null
    var mediaInfoConfig = MediaInfoConfig()
    var internalMediaInfoConfig: MediaInfoConfig? = null
    var currentMediaConfig: VelbeVelConfig? = msConfig

    val msContextWithoutLocale: Context? = context
    var msContext: Context? = localizedContext(context, msConfig)
    val playerContext: Context = context
    var msplayerView: PlayerView? = null
    private val givenPlayerView = msPlayerView
    private var fragmentManager: FragmentManager? = null

    @get:JvmName("getExoPlayer")
    @set:JvmName("setExoPlayer")
    var msPlayer: ExoPlayer? = null
    var prerollPlayerForSsai: ExoPlayer? = null
    /** The IMA loader of the current item's ad tag (client-side ads), when it has one. */
    private var adsLoader: ImaAdsLoader? = null
    private var controller: MediaController? = null
    private var trackSelector: DefaultTrackSelector? = null
    var msMediaItem: MediaItem? = null
    val msCallbacks = ArrayList<VelbeVelCallback?>()

    var pendigEmbedError: JSONObject? = null
    var pendingError: String? = null

    var playerCurrentTime: Long = 0L
    /** The position in the content (ads left out) that the metrics report. */
    val fixedCurrentTime: Long
        get() = msPlayer?.contentPosition ?: 0L
    var previousCurrentTime: Long = 0L
    val period = Timeline.Period()
    var resolution: String = ""
    var screenResolution: String = ""
    var bitrate: Long = 0L
    var bandwidth: Long = 0L
    var pbId: String? = null
    var sId: String? = null
    var uId: String? = null
    var isBuffering = false
    var bufferingInit: Long = 0L
    var mediaTitle: String = ""
    var lastFetchedSongCode: String? = null

    val dvrStateManager = DvrStateManager()
    val timelineUIHelper = TimelineUIHelper()
    val nextEpisodeUI = NextEpisodeUI()
    var konodracAnalytics: KonodracAnalyticsManager? = null
    /** The vertical reels feed, made when the media info's player is of type "reels". */
    var reelsHandler: ReelsV2Handler? = null
    /** comScore streaming analytics of the current item, when its media info has "comscore". */
    var comscoreAnalytics: ComscoreAnalyticsManager? = null
    var daiController: MediastreamDAIController? = null
    /** Metrics of the current item (play, pause, seek, end, buffering, pings), when trackEnable. */
    var collector: VelbeVelCollector? = null
    private var loadStartTime: Long = 0L

    var hideControllerJob: Job? = null
    private var metadataJob: Job? = null
    internal var loadJob: Job? = null
    val mainHandler = Handler(Looper.getMainLooper())
    val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    var isFromSyncService: Boolean = isAudioService

    private var progressBar: ProgressBar? = null
    /** The controller's views (exo_playback_control_view), when the player view has that controller. */
    private var controls: ExoPlaybackControlViewBinding? = null
    /** The flat live timeline shown over the time bar while a live plays at its edge. */
    private var fakeTimeline: FakeTimelineView? = null
    private var daiClickerView: View? = null
    /** The overlay's adapter of this player, when initializeITG put the overlay over it. */
    private var itgAdapter: com.valnolio.inthegametv.integration.ITGMedia3PlayerAdapter? = null
    private var positionTimer: Timer? = null
    private var listener: Player.Listener? = null

    init {
        finishSetup(true)
    }

    // ---- setup ----

    /**
     * Starts (or, after a retry or reload, restarts) playback of [config]: shows the progress
     * bar and prepares the player for it in a coroutine.
     */
    fun setup(config: VelbeVelConfig, restart: Boolean) {
        msConfig = config
        currentMediaConfig = config
        msContext = localizedContext(playerContext, config)
        if (restart) {
            msPlayer?.stop()
            msPlayer?.clearMediaItems()
            pendingError = null
            pendigEmbedError = null
            // The previous item's now-playing poll and error message go with it.
            metadataJob?.cancel()
            msplayerView?.findViewById<View>(R.id.message_layout)?.let { msplayerView?.removeView(it) }
        }
        setProgressBarVisibility(true)
        if (msPlayer == null) initExoplayer()
        loadJob?.cancel()
        loadJob = coroutineScope.launch { checkAndPreparePlayer(config) }
    }

    /** Fetches the media info of [config], then prepares the player; failures reach onError. */
    internal suspend fun checkAndPreparePlayer(config: VelbeVelConfig) {
        loadStartTime = System.currentTimeMillis()
        try {
            config.fetchDeviceIdsAsync(playerContext)
            withContext(Dispatchers.IO) { DeviceIdsCacheWait(config).run() }
            val fetched = getMediaInfo(config)
            currentCoroutineContext().ensureActive()
            mediaInfoConfig = fetched
            val info = mediaInfo
            if (info != null && info.player?.type == "reels" && msContainer != null) {
                // A reels player: a new feed (after a reload too) takes the container in place of
                // the single player.
                reelsHandler?.release()
                reelsHandler = ReelsV2Handler(playerContext, this)
                activateReels(info, msContainer)
                hideProgressBarAfterActivation()
                return
            }
            ProgressBarHider(this).run()
            PlayerPreparation(this, config).run(coroutineScope)
            handOnPendingErrors()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e(TAG, "checkAndPreparePlayer: ${e.message}", e)
            reportConfigError(e)
        }
    }

    /** Creates the ExoPlayer (and the PlayerView that shows it when there is none yet). */
    internal fun initExoplayer() {
        val context = playerContext
        trackSelector = DefaultTrackSelector(context)
        setupPlayerView()
        val mediaSourceFactory = DefaultMediaSourceFactory(context)
            .setSubtitleParserFactory(CustomSubtitleParserFactory())
        // An item with an ad tag plays through the IMA loader, its ads shown over the player view.
        msplayerView?.let { view -> mediaSourceFactory.setLocalAdInsertionComponents({ adsLoader }, view) }
        msPlayer = ExoPlayer.Builder(context)
            .setTrackSelector(trackSelector!!)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()
        // The resolution, bitrate and bandwidth that the metrics report.
        screenResolution = context.resources.displayMetrics.let { "${it.widthPixels}x${it.heightPixels}" }
        msPlayer?.addAnalyticsListener(object : AnalyticsListener {
            override fun onVideoSizeChanged(eventTime: AnalyticsListener.EventTime, videoSize: VideoSize) {
                resolution = "${videoSize.width}x${videoSize.height}"
            }

            override fun onVideoInputFormatChanged(
                eventTime: AnalyticsListener.EventTime,
                format: Format,
                decoderReuseEvaluation: DecoderReuseEvaluation?
            ) {
                format.bitrate.takeIf { it != Format.NO_VALUE }?.let { bitrate = it.toLong() }
            }

            override fun onAudioInputFormatChanged(
                eventTime: AnalyticsListener.EventTime,
                format: Format,
                decoderReuseEvaluation: DecoderReuseEvaluation?
            ) {
                if (msPlayer?.videoFormat == null) format.bitrate.takeIf { it != Format.NO_VALUE }?.let { bitrate = it.toLong() }
            }

            override fun onBandwidthEstimate(
                eventTime: AnalyticsListener.EventTime,
                totalLoadTimeMs: Int,
                totalBytesLoaded: Long,
                bitrateEstimate: Long
            ) {
                bandwidth = bitrateEstimate
            }
        })
        msplayerView?.player = msPlayer
    }

    private fun setupPlayerView() {
        if (msplayerView != null) return
        val config = msConfig
        msplayerView = config?.customPlayerView
            ?: msContainer?.let { container ->
                PlayerViewLayoutBinding.inflate(
                    android.view.LayoutInflater.from(container.context), container, true
                ).root
            }
            ?: givenPlayerView as? PlayerView
            ?: givenPlayerView?.let { frame ->
                PlayerViewLayoutBinding.inflate(
                    android.view.LayoutInflater.from(frame.context), frame, true
                ).root
            }
        msplayerView?.useController = config?.showControls ?: true
        if (config?.initialHideController == true) msplayerView?.hideController()
        if (config?.enablePlayerZoom == true) setupZoom()
        msContainer?.let { container ->
            progressBar = ProgressBarLayoutBinding.inflate(
                android.view.LayoutInflater.from(container.context)
            ).progressBarView.also {
                container.addView(
                    it,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER
                    )
                )
            }
        }
        msCallbacks.forEach { it?.playerViewReady(msplayerView) }
    }

    /**
     * Binds the controller's buttons to the player (settings, fullscreen, 10 s back and forward,
     * next and previous, back to live), its brightness and volume bars, and its DvrTimeBar: dpad
     * seeking on a television, and on a live stream the flat live timeline until DVR mode starts.
     * Runs for each item, which starts at the live edge.
     */
    private fun setupControls() {
        val view = msplayerView ?: return
        val root = view.findViewById<View>(R.id.parent) ?: return
        val binding = ExoPlaybackControlViewBinding.bind(root)
        controls = binding
        fakeTimeline?.let { (it.parent as? android.view.ViewGroup)?.removeView(it) }
        fakeTimeline = null
        dvrStateManager.dvrMode = false
        binding.exoProgress.setDvrMode(false)
        val config = msConfig
        val isLive = config?.type == VelbeVelConfig.VideoTypes.LIVE
        val isLiveDvr = isLive && config?.let { it.dvr || it.windowDvr > 0 } == true
        val uiMode = playerContext.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        val tv = uiMode?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        // The media's title, when showTitle holds.
        binding.txtTitle.text = if (mediaInfoConfig.showTitle) mediaInfoConfig.title else null
        // The subtitle button as showSubtitles says; on a television it opens the subtitle and audio sheet.
        view.setShowSubtitleButton(config?.showSubtitles == VelbeVelConfig.FlagStatus.ENABLE)
        if (tv) binding.exoSubtitle.setOnClickListener { showSubtitleAudioMenu() }
        binding.btnSettings.setOnClickListener { showSettingsMenu() }
        binding.btnFullscreenOn.setOnClickListener {
            enterFullscreen()
            binding.btnFullscreenOn.visibility = View.GONE
            binding.btnFullscreenOff.visibility = View.VISIBLE
        }
        binding.btnFullscreenOff.setOnClickListener {
            exitFullscreen()
            binding.btnFullscreenOff.visibility = View.GONE
            binding.btnFullscreenOn.visibility = View.VISIBLE
        }
        val fullscreen = config?.initPlayerOnFullScreenMode == true
        binding.btnFullscreenOn.visibility = if (config?.showFullScreenButton != false && !fullscreen) View.VISIBLE else View.GONE
        binding.btnFullscreenOff.visibility = if (config?.showFullScreenButton != false && fullscreen) View.VISIBLE else View.GONE
        binding.btnFwdTen.setOnClickListener {
            seekTo((currentPosition + 10_000L).coerceAtMost(getDuration()))
        }
        binding.btnBackTen.setOnClickListener {
            if (isLiveDvr && !dvrStateManager.isDvrMode()) enableDvrMode(10L)
            else seekTo((currentPosition - 10_000L).coerceAtLeast(0L))
        }
        binding.nextBtn.setOnClickListener { handleNextButtonClick() }
        binding.prevBtn.setOnClickListener { playPrev() }
        binding.btnBackToLive?.setOnClickListener { backToLive() }
        binding.btnBackToLive?.visibility = View.GONE
        // The brightness bar (unless the config hides it) sets the window's brightness, the
        // volume bar the player's volume.
        binding.brightLay?.visibility = if (config?.showBrightnessBar != false) View.VISIBLE else View.GONE
        binding.seekbarBrightness?.setOnSeekBarChangeListener(seekBarChange { bar, progress ->
            (view.context as? android.app.Activity)?.window?.let { window ->
                window.attributes = window.attributes.apply { screenBrightness = progress.toFloat() / bar.max }
            }
        })
        binding.seekBarVolume?.let { it.progress = ((msPlayer?.volume ?: 1f) * it.max).toInt() }
        binding.seekBarVolume?.setOnSeekBarChangeListener(seekBarChange { bar, progress ->
            msPlayer?.volume = progress.toFloat() / bar.max
        })
        val timeBar = binding.exoProgress
        timeBar.setTvSeekListener(TvDebounceSeekListener(this, !isLive, binding.exoPosition, isLiveDvr, timeBar))
        timeBar.setTvSeekEnabled(tv)
        if (isLive) {
            fakeTimeline = FakeTimelineView(view.context).apply {
                id = R.id.fake_timeline_view
                // Touching the live timeline starts DVR mode at the live edge, when the stream has one.
                if (isLiveDvr) onUserInteraction = { enableDvrMode(0L) }
            }
            (timeBar.parent as? android.view.ViewGroup)?.addView(fakeTimeline, timeBar.layoutParams)
        }
        updateTimelineViews()
    }

    private fun showSubtitleAudioMenu() {
        val player = msPlayer ?: return
        val manager = fragmentManager ?: return
        TVSubtitleAudioDialog.newInstance(player, trackSelector, {}, msContext).show(manager, "TVSubtitleAudioDialog")
    }

    private fun seekBarChange(onUserChange: (SeekBar, Int) -> Unit) = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) onUserChange(bar, progress)
        }

        override fun onStartTrackingTouch(bar: SeekBar) {}

        override fun onStopTrackingTouch(bar: SeekBar) {}
    }

    /**
     * The flat live timeline at the live edge, the time bar (and the back-to-live button) in DVR
     * mode; on a live, the LIVE label, DVR in DVR mode.
     */
    private fun updateTimelineViews() {
        val binding = controls ?: return
        val fake = fakeTimeline
        val showFake = fake != null && !dvrStateManager.isDvrMode() && !timelineUIHelper.tvDebounceActive
        fake?.visibility = if (showFake) View.VISIBLE else View.GONE
        fake?.setLiveMode(showFake)
        binding.exoProgress.visibility = if (showFake) View.INVISIBLE else View.VISIBLE
        binding.btnBackToLive?.visibility = if (dvrStateManager.isDvrMode()) View.VISIBLE else View.GONE
        binding.liveIndicator.root.visibility = if (fake != null) View.VISIBLE else View.GONE
        binding.liveIndicator.liveIndicatorText.setText(if (dvrStateManager.isDvrMode()) R.string.dvr else R.string.live)
    }

    /** Leaves DVR mode: back to the live edge, the flat live timeline shown again. */
    private fun backToLive() {
        dvrStateManager.dvrMode = false
        konodracAnalytics?.notifyDVRModeChanged(false)
        msPlayer?.seekToDefaultPosition()
        controls?.exoProgress?.setDvrMode(false)
        // A TV seek that started DVR mode left the time bar shown; the flat timeline is back.
        timelineUIHelper.setTvDebounceActive(false)
    }

    /** Pinch zoom (1x to 8x) and pan of the video, its level shown over the player for a moment. */
    private fun setupZoom() {
        val view = msplayerView ?: return
        val target = view.videoSurfaceView ?: return
        val level = ViewZoomLevelOverlayBinding.inflate(android.view.LayoutInflater.from(view.context), view, true)
            .zoomLevelTextView.apply { visibility = View.GONE }
        val zoom = PlayerZoomGestureListener(target, level)
        val scale = ScaleGestureDetector(view.context, zoom)
        view.setOnTouchListener { v, event ->
            scale.onTouchEvent(event)
            if (!zoom.isScaling) zoom.onTouchEvent(event)
            // A tap still shows or hides the controls.
            v.onTouchEvent(event)
            true
        }
    }

    internal fun setProgressBarVisibility(visible: Boolean) {
        runOnUiThread { progressBar?.visibility = if (visible) View.VISIBLE else View.GONE }
    }

    // ---- media info ----

    /**
     * Reads the media info of [config] from the server ({environment}/{type}/{id}.json), or takes
     * the config's src as it is. Never throws: a failure is put in the result's error fields.
     */
    suspend fun getMediaInfo(config: VelbeVelConfig): MediaInfoConfig {
        val result = MediaInfoConfig()
        mediaInfo = null
        config.src?.takeIf { it.isNotEmpty() }?.let { src ->
            result.url = src
            result.title = config.notificationSongName
            result.adUrl = config.adURL
            return result
        }
        try {
            val base = config.environment.url
            val query = mutableListOf<String>()
            config.accessToken?.let { query += "access_token=$it" }
            config.playerId?.let { query += "player=$it" }
            config.customerID?.let { query += "customer=$it" }
            if (config.dvr) {
                query += "dvr=true"
                config.dvrStart?.let { query += "start=$it" }
                config.dvrEnd?.let { query += "end=$it" }
                if (config.windowDvr > 0) query += "window=${config.windowDvr}"
            }
            val url = "$base/${config.type}/${config.id}.json" +
                if (query.isEmpty()) "" else query.joinToString("&", "?")
            val headers = HashMap<String, String>()
            config.referer?.let { headers["Referer"] = it }
            val response = withContext(Dispatchers.IO) {
                ApiService(base).getMediaInfo(url, headers)
            }
            if (response.isSuccessful && response.body() != null) {
                val info = response.body()!!
                mediaInfo = info
                pbId = info.MDSTRMPID
                sId = info.MDSTRMSID
                uId = info.MDSTRMUID
                result.title = info.title
                mediaTitle = info.title ?: ""
                result.hostname = base
                result.url = info.srcList[config.videoFormat.formatName]
                    ?: info.srcList[config.playlistVideoFormat?.formatName]
                    ?: info.srcList.values.firstOrNull()
                result.adUrl = config.adURL
                result.showTitle = config.showTitle != VelbeVelConfig.FlagStatus.DISABLE &&
                    (info.show_title || config.showTitle == VelbeVelConfig.FlagStatus.ENABLE)
                // Each subtitle goes by what its file holds (SSA, else WebVTT); one that is neither is left out.
                result.subtitlesTracks = info.subtitles?.mapNotNull { sub ->
                    val uri = Uri.parse(sub.file)
                    val mime = if (isValidSSA(uri)) MimeTypes.TEXT_SSA else if (isValidWebVTT(uri)) MimeTypes.TEXT_VTT else null
                    mime?.let { Triple(sub.file, sub.language, it) }
                }
                info.ad_insertion_google?.takeIf { it.enabled }?.let { dai ->
                    result.google_dai_assetKey = dai.asset_key
                    result.google_dai_assetKey_dash = dai.asset_key_dash
                    result.video_id = dai.video_id
                    result.source_id = dai.source_id
                }
            } else {
                val body = withContext(Dispatchers.IO) { response.errorBody()?.string() }
                val json = try { body?.let { JSONObject(it) } } catch (e: Exception) { null }
                result.embedErrors = json ?: JSONObject().put("status", response.code())
                result.errorMessage = json?.optString("message")?.takeIf { it.isNotEmpty() }
                    ?: msContext?.getString(R.string.error_processing_request)
                    ?: "There was an error processing your request"
            }
        } catch (e: Exception) {
            result.error = e
        }
        return result
    }

    /** The DAI stream of the media info's asset key, played in place of its url when it resolves. */
    internal suspend fun resolveGoogleDaiFromMediaInfoConfig(info: MediaInfoConfig, config: VelbeVelConfig) {
        val dash = config.videoFormat == VelbeVelConfig.AudioVideoFormat.DASH && info.google_dai_assetKey_dash != null
        val assetKey = (if (dash) info.google_dai_assetKey_dash else info.google_dai_assetKey) ?: return
        config.ensureDAITagParamsFallback("android")
        val params = config.adTagParametersForDAI.entries.joinToString("&") { "${it.key}=${Uri.encode(it.value)}" }
        val url = "https://dai.google.com/linear/v1/${if (dash) "dash" else "hls"}/event/$assetKey/stream" +
            if (params.isEmpty()) "" else "?$params"
        val (ok, dai, message) = getDaiConfig(url)
        if (!ok || dai?.stream_manifest == null) {
            // Falls back to the media's own url.
            Log.w(TAGDEBUG, "DAI stream request failed ($message); playing the content url")
            return
        }
        val daiConfig = MediastreamDAIConfig(
            config.id, assetKey, dai.stream_id, dai.stream_manifest, dai.polling_frequency ?: 10,
            if (config.environment == VelbeVelConfig.Environment.DEV) MediastreamDAIConfig.Environment.DEV
            else MediastreamDAIConfig.Environment.PRODUCTION
        )
        daiController = MediastreamDAIController(daiConfig).also {
            it.setVelbeVel(this)
            info.url = it.getFixedUrl("")
            it.startPoller()
        }
    }

    internal fun addVideoUrl(url: String) {
        Util.setFinalPlayableVideoUrl(url)
    }

    /**
     * The media item of [info]: its url, the config's id, the title and artwork for the
     * notification, and the subtitle tracks. Null when there is no url.
     */
    fun CreateMediaItem(config: VelbeVelConfig, info: MediaInfoConfig?, isAudioService: Boolean = false): MediaItem? {
        val url = info?.url ?: return null
        val metadata = MediaMetadata.Builder()
            .setTitle(info.title ?: config.notificationSongName)
            .setArtist(if (isAudioService) msMiniPlayerConfig?.description ?: config.notificationDescription else null)
            .setAlbumTitle(config.notificationAlbumName)
            .setArtworkUri(Uri.parse(mediaInfo?.poster ?: config.notificationImageUrl))
            .build()
        val subtitles = info.subtitlesTracks.orEmpty().map { (file, language, mimeType) ->
            MediaItem.SubtitleConfiguration.Builder(Uri.parse(file))
                .setMimeType(mimeType)
                .setLanguage(language)
                .build()
        }
        val builder = MediaItem.Builder()
            .setUri(url)
            .setMediaId(config.id ?: url)
            .setMediaMetadata(metadata)
            .setSubtitleConfigurations(subtitles)
        // The config's ad tag, with the query that the ad server takes (device ids, PPID, custom attributes).
        info.adUrl?.takeIf { it.isNotEmpty() && !isAudioService }?.let { adUrl ->
            builder.setAdsConfiguration(
                MediaItem.AdsConfiguration.Builder(Uri.parse(adUrl + (config.getAdQueryString("android", adUrl) ?: ""))).build()
            )
        }
        return builder.build()
    }

    internal fun setAudioManager(config: VelbeVelConfig) {
        val attributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(
                if (config.playerType == VelbeVelConfig.PlayerType.AUDIO) C.AUDIO_CONTENT_TYPE_MUSIC
                else C.AUDIO_CONTENT_TYPE_MOVIE
            )
            .build()
        msPlayer?.setAudioAttributes(attributes, true)
    }

    /** Hands the media item to the player and starts it (autoplay), at startAt and volume. */
    internal fun preparePlayer(config: VelbeVelConfig) {
        val player = msPlayer ?: return
        val item = msMediaItem ?: return
        setupPlayerView()
        msplayerView?.player = player
        playerListener(config)
        setupNextEpisodeOverlay()
        adsLoader?.release()
        adsLoader = null
        if (item.localConfiguration?.adsConfiguration != null) {
            val settings = ImaSdkFactory.getInstance().createImaSdkSettings()
            PPID?.let { settings.setPpid(it) }
            adsLoader = ImaAdsLoader.Builder(playerContext)
                .setImaSdkSettings(settings)
                .setAdEventListener { event -> msCallbacks.forEach { it?.onAdEvents(event.type) } }
                .setAdErrorListener { event -> msCallbacks.forEach { it?.onAdErrorEvent(event.error) } }
                .build()
                .also { it.setPlayer(player) }
        }
        player.repeatMode = if (config.loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
        config.volume?.let { player.volume = it }
        setupControls()
        if (config.startAt > 0) player.setMediaItem(item, config.startAt * 1000L)
        else player.setMediaItem(item)
        player.playWhenReady = config.autoplay
        collector?.stopCollector()
        // The streamed time of the new item counts from its own start.
        previousCurrentTime = 0L
        collector = if (config.trackEnable) VelbeVelCollector(this, config, config.id) else null
        comscoreAnalytics?.release()
        comscoreAnalytics = mediaInfo?.comscore?.let { comscore ->
            ComscoreAnalyticsManager(playerContext).apply {
                initialize(comscore, mediaInfo?.comscore_customs, mediaInfo)
                notifyPlaybackSessionCreated(mediaInfo, mediaInfo?.comscore_customs, config.id, config.type.name)
            }
        }
        konodracAnalytics?.release()
        konodracAnalytics = mediaInfo?.konodrac?.takeIf { it.enabled && !it.datasetId.isNullOrEmpty() }?.let {
            KonodracAnalyticsManager(
                playerContext, it.datasetId!!, config.konodracChannel ?: "", config.id ?: "", config.customerID,
                "app", if (config.type == VelbeVelConfig.VideoTypes.LIVE) "LIVE" else "VOD"
            )
        }
        player.prepare()
        startPositionTask()
        if (config.type == VelbeVelConfig.VideoTypes.LIVE &&
            config.playerType == VelbeVelConfig.PlayerType.AUDIO &&
            config.tryToGetMetadataFromLiveWhenAudio
        ) updateMetadataFromAPI()
        msCallbacks.forEach { it?.onNewSourceAdded(config) }
    }

    /**
     * Starts the overlay of the config's "itg" over the player: an ITGPlaybackComponent takes the
     * player view into its overlay where the view stood (a later item reuses the component that
     * holds it) and loads the account's channel. The overlay's servers are those of
     * LibraryModule.environment (v2_3 unless the host set its own through initializeDI).
     */
    internal fun initializeITG() {
        val itg = mediaInfo?.itg ?: return
        val accountId = itg.accountId
        if (!itg.enabled || accountId.isNullOrEmpty()) return
        Log.w(TAGDEBUG, "initializeITG: account=$accountId channel=${itg.channel}")
        val playerView = msplayerView ?: return
        val lifecycleOwner = playerContext as? androidx.lifecycle.LifecycleOwner ?: return
        val component = generateSequence(playerView.parent) { it.parent }
            .filterIsInstance<com.valnolio.inthegametv.integration.ITGPlaybackComponent>().firstOrNull()
            ?: com.valnolio.inthegametv.integration.ITGPlaybackComponent(playerContext).also {
                (playerView.parent as? android.view.ViewGroup ?: return).addView(it)
            }
        // The previous item's adapter stops listening to the player.
        itgAdapter?.onPlayerReleased()
        val adapter = com.valnolio.inthegametv.integration.ITGMedia3PlayerAdapter(playerView)
            .apply { msPlayer?.let { onPlayerReady(it) } }
        itgAdapter = adapter
        component.init(
            component.parent as? View ?: component, lifecycleOwner, adapter, accountId,
            itg.channel.orEmpty(), com.valnolio.inthegametv.di.LibraryModule.environment
        )
    }

    /** Listens to the player and reports its state, play/pause, end and errors to the callbacks. */
    fun playerListener(config: VelbeVelConfig) {
        listener?.let { msPlayer?.removeListener(it) }
        val newListener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        isBuffering = true
                        bufferingInit = System.currentTimeMillis()
                        comscoreAnalytics?.notifyBufferStart()
                        msCallbacks.forEach { it?.onBuffering() }
                    }
                    Player.STATE_READY -> {
                        if (isBuffering) comscoreAnalytics?.notifyBufferStop()
                        isBuffering = false
                        if (loadStartTime > 0) {
                            collector?.addPlayerLoadEvent(System.currentTimeMillis() - loadStartTime)
                            konodracAnalytics?.notifyMediaLoaded((msPlayer?.currentPosition ?: 0L) / 1000.0)
                            loadStartTime = 0L
                        }
                        hideProgressBar()
                        msCallbacks.forEach { it?.onReady() }
                    }
                    Player.STATE_ENDED -> {
                        collector?.addPlayingEvent(fixedCurrentTime, VelbeVelCollector.EventName.ENDED)
                        konodracAnalytics?.notifyEndPlay((msPlayer?.currentPosition ?: 0L) / 1000.0)
                        comscoreAnalytics?.notifyEnd()
                        msCallbacks.forEach { it?.onEnd() }
                        if (config.loadNextAutomatically) handleNextButtonClick()
                    }
                    else -> {}
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                val position = (msPlayer?.currentPosition ?: 0L) / 1000.0
                if (isPlaying) {
                    collector?.addPlayEvent(msPlayer?.currentPosition ?: 0L)
                    konodracAnalytics?.notifyPlay(position)
                    comscoreAnalytics?.notifyPlay(msPlayer?.currentPosition ?: 0L)
                    msCallbacks.forEach { it?.onPlay() }
                } else if (msPlayer?.playbackState == Player.STATE_READY) {
                    collector?.addPlayingEvent(fixedCurrentTime, VelbeVelCollector.EventName.PAUSE)
                    konodracAnalytics?.notifyPause(position)
                    comscoreAnalytics?.notifyPause(msPlayer?.currentPosition ?: 0L)
                    msCallbacks.forEach { it?.onPause() }
                }
            }

            override fun onPositionDiscontinuity(
                oldPosition: Player.PositionInfo,
                newPosition: Player.PositionInfo,
                reason: Int
            ) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                    collector?.addSeekEvent(newPosition.positionMs, oldPosition.positionMs)
                    comscoreAnalytics?.notifySeekStart()
                    konodracAnalytics?.notifySeek(newPosition.positionMs / 1000.0, if (isPlaying) "PLAYING" else "PAUSED")
                }
            }

            // A DAI stream's ID3 text events go to the DAI controller's queue, with the position they came at.
            override fun onMetadata(metadata: Metadata) {
                val dai = daiController ?: return
                for (i in 0 until metadata.length()) {
                    val frame = metadata[i] as? TextInformationFrame ?: continue
                    frame.values.forEach { dai.addMediaEventToQueue(JSONObject().put("mediaId", it).put("timestamp", currentPosition)) }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                Log.e(TAG, "onPlayerError: ${error.errorCodeName}", error)
                val json = JSONObject()
                    .put("code", error.errorCode)
                    .put("ERROR_TYPE", error.errorCodeName)
                    .put("MESSAGE", error.message)
                msCallbacks.forEach {
                    it?.onPlaybackErrors(json)
                    it?.onError(error.message)
                }
                if (config.tryToReconnectOnPlaybackError) {
                    msPlayer?.prepare()
                }
            }
        }
        listener = newListener
        msPlayer?.addListener(newListener)
    }

    private fun startPositionTask() {
        positionTimer?.cancel()
        positionTimer = Timer().also {
            it.schedule(PeriodicPositionTask(this, GetCurrentTimeTask()), 0L, 1000L)
        }
    }

    // ---- now playing (live audio) ----

    /** Polls the now-playing song of a live audio every 10 s while the player lives. */
    fun updateMetadataFromAPI() {
        metadataJob?.cancel()
        metadataJob = coroutineScope.launch(
            VelbeVelExceptionHandler(CoroutineExceptionHandler, this)
        ) {
            while (isActive) {
                runMetadataUpdate()
                delay(10_000L)
            }
        }
    }

    internal suspend fun retrieveCurrentSongAPI(url: String): Triple<Boolean, String?, String?> =
        withContext(Dispatchers.IO + RetrieveCurrentSongExceptionHandler(CoroutineExceptionHandler, this)) {
            requestCurrentSong(url)
        }

    // ---- controls ----

    /** Adds [callback] once; it hears the errors of a load that had no callback to tell. */
    fun addPlayerCallback(callback: VelbeVelCallback?) {
        if (callback in msCallbacks) return
        msCallbacks.add(callback)
        msplayerView?.let { callback?.playerViewReady(it) }
        handOnPendingErrors()
    }

    /** The load's errors that PlayerPreparation kept pending (needReload false) go to the callbacks. */
    private fun handOnPendingErrors() {
        if (msCallbacks.isEmpty()) return
        pendigEmbedError?.let { error -> msCallbacks.forEach { it?.onEmbedErrors(error) } }
        pendingError?.let { error -> msCallbacks.forEach { it?.onError(error) } }
        pendigEmbedError = null
        pendingError = null
    }

    fun getMsPlayer(): ExoPlayer? = msPlayer

    /** Plays the item, or the current reel of a reels feed shown in its place. */
    fun play() {
        msPlayer?.play()
        reelsHandler?.resumePlayback()
    }

    fun pause() {
        msPlayer?.pause()
        reelsHandler?.pausePlayback()
    }

    val isPlaying: Boolean
        get() = msPlayer?.isPlaying ?: false

    fun getDuration(): Long = msPlayer?.duration?.takeIf { it != C.TIME_UNSET } ?: 0L

    val currentPosition: Long
        get() = msPlayer?.currentPosition ?: 0L

    fun seekTo(position: Long) {
        msPlayer?.seekTo(position)
    }

    fun changeSpeed(speed: Float) {
        msPlayer?.playbackParameters = PlaybackParameters(speed)
    }

    fun enterFullscreen() {
        konodracAnalytics?.notifyFullscreen(currentPosition / 1000.0, if (isPlaying) "PLAYING" else "PAUSED")
        msConfig?.onFullscreenOnClick?.accept(this)
        msCallbacks.forEach { it?.onFullscreen(false) }
    }

    fun exitFullscreen() {
        msConfig?.onFullscreenOffClick?.accept(this)
        msCallbacks.forEach { it?.offFullscreen() }
    }

    /** The track and speed settings: the TV dialog on a television, the track dialog elsewhere. */
    fun showSettingsMenu() {
        val player = msPlayer ?: return
        val manager = fragmentManager ?: return
        val uiMode = playerContext.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        if (uiMode?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
            TVSettingsDialog.newInstance(player, trackSelector, msConfig, {}, msContext)
                .show(manager, "TVSettingsDialog")
        } else if (TrackSelectionDialog.willHaveContent(player)) {
            TrackSelectionDialog().createForPlayer(player) {}
                .show(manager, "TrackSelectionDialog")
        }
    }

    /** Releases the player and everything it started; the instance cannot play again. */
    fun releasePlayer() {
        positionTimer?.cancel()
        positionTimer = null
        collector?.stopCollector()
        collector = null
        comscoreAnalytics?.release()
        comscoreAnalytics = null
        konodracAnalytics?.release()
        konodracAnalytics = null
        metadataJob?.cancel()
        hideControllerJob?.cancel()
        releaseServerSideAdsLoader()
        releaseAdsLoader()
        reelsHandler?.release()
        reelsHandler = null
        listener?.let { msPlayer?.removeListener(it) }
        itgAdapter?.onPlayerReleased()
        itgAdapter = null
        // Told while the player is there (the audio service points its session at it); a callback
        // may add callbacks meanwhile.
        msCallbacks.toList().forEach { it?.onPlayerClosed() }
        msplayerView?.player = null
        msPlayer?.release()
        msPlayer = null
        coroutineScope.cancel()
    }

    /** Plays [config] in this player, keeping the persistent settings of the current config. */
    fun reloadPlayer(config: VelbeVelConfig) {
        releaseServerSideAdsLoader()
        releaseAdsLoader()
        setup(config.mergePersistentFrom(msConfig), true)
        msCallbacks.toList().forEach { it?.onPlayerReload() }
    }

    fun updateMsConfig(config: VelbeVelConfig) {
        msConfig = config
        currentMediaConfig = config
    }

    /** The config of the episode that follows; its id is loaded when the current one ends. */
    fun updateNextEpisode(config: VelbeVelConfig) {
        msConfig?.nextEpisodeId = config.id
        msConfig?.nextEpisodeTime = config.nextEpisodeTime
        config.id?.let { id -> msCallbacks.forEach { it?.nextEpisodeIncoming(id) } }
        setupNextEpisodeOverlay()
    }

    /**
     * Puts the next-episode overlay over the player view (hidden until checkNextEpisodePosition
     * shows it) while a next episode and a time to offer it are known: its button loads the next
     * episode, "watch credits" puts the overlay away for this item.
     */
    private fun setupNextEpisodeOverlay() {
        runOnUiThread {
            nextEpisodeUI.overlay?.let { (it.parent as? android.view.ViewGroup)?.removeView(it) }
            nextEpisodeUI.overlay = null
            val view = msplayerView ?: return@runOnUiThread
            val nextId = msConfig?.nextEpisodeId ?: mediaInfo?.next
            if (nextId.isNullOrEmpty() || nextId == "null") return@runOnUiThread
            if ((msConfig?.nextEpisodeTime ?: mediaInfo?.nextEpisodeTime) == null) return@runOnUiThread
            val binding = NextEpisodeOverlayBinding.inflate(android.view.LayoutInflater.from(view.context), view, true)
            binding.root.visibility = View.GONE
            binding.btnNextEpisode.setOnClickListener { handleNextButtonClick() }
            binding.watchCreditsContainer.setOnClickListener {
                view.removeView(binding.root)
                nextEpisodeUI.overlay = null
            }
            nextEpisodeUI.overlay = binding.root
        }
    }

    /** Attaches a media controller (audio service) to the player view in place of the player. */
    fun setPlayer(controller: MediaController, isCarConnected: Boolean) {
        this.controller = controller
        if (!isCarConnected) msplayerView?.player = controller
    }

    fun next() {
        msCallbacks.forEach { it?.onNext() }
    }

    fun previous() {
        msCallbacks.forEach { it?.onPrevious() }
    }

    /** Loads the next episode: the config's nextEpisodeId, else the media info's next. */
    fun handleNextButtonClick() {
        val nextId = msConfig?.nextEpisodeId ?: mediaInfo?.next
        if (nextId.isNullOrEmpty() || nextId == "null") return
        msCallbacks.forEach { it?.nextEpisodeLoadRequested(nextId) }
        reloadPlayer(msConfig!!.copy().apply { id = nextId; nextEpisodeId = null })
    }

    fun playPrev() {
        val prevId = mediaInfo?.prev
        if (prevId.isNullOrEmpty() || prevId == "null") return
        reloadPlayer(msConfig!!.copy().apply { id = prevId; nextEpisodeId = null })
    }

    fun dismissButton() {
        msCallbacks.forEach { it?.onDismissButton() }
    }

    // ---- helpers used by the player's pieces ----

    internal fun runOnUiThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post(action)
    }

    internal fun setupMessageLayoutDismissButton(messageLayout: View) {
        messageLayout.findViewById<ImageButton>(R.id.message_dismiss_button)?.apply {
            visibility = if (msConfig?.showDismissButton == true) View.VISIBLE else View.GONE
            setOnClickListener { dismissButton() }
        }
    }

    /** False when [host] resolves to this machine or nowhere routable, as ad blockers make it. */
    internal suspend fun adBlockCheck(context: Context, host: String): Boolean =
        withContext(Dispatchers.IO) {
            try {
                val address = InetAddress.getByName(host)
                !address.isLoopbackAddress && !address.isAnyLocalAddress
            } catch (e: Exception) {
                true
            }
        }

    internal fun releaseServerSideAdsLoader() {
        daiController?.stopPollerPing()
        daiController?.stopVerifyMediaPing()
        daiController?.cancelServiceScope()
        daiController = null
        prerollPlayerForSsai?.release()
        prerollPlayerForSsai = null
    }

    internal fun releaseAdsLoader() {
        adsLoader?.setPlayer(null)
        adsLoader?.release()
        adsLoader = null
        showDaiClickerView(false)
    }

    internal fun showDaiClickerView(show: Boolean) {
        runOnUiThread {
            val view = msplayerView ?: return@runOnUiThread
            if (show && daiClickerView == null) {
                daiClickerView = DaiClickerBinding.inflate(
                    android.view.LayoutInflater.from(view.context), view, true
                ).root
                // A click on the ad opens its click-through URL.
                daiClickerView?.setOnClickListener {
                    daiController?.getClickthroughUrl()?.takeIf { it.isNotEmpty() }?.let { url ->
                        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }
            }
            daiClickerView?.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    internal fun isNextOverlayVisible(): Boolean = nextEpisodeUI.overlay?.visibility == View.VISIBLE

    /** Shows the next-episode overlay once the position passes the config's nextEpisodeTime. */
    internal fun checkNextEpisodePosition(positionMs: Long) {
        val overlay = nextEpisodeUI.overlay ?: return
        val time = msConfig?.nextEpisodeTime ?: mediaInfo?.nextEpisodeTime ?: return
        overlay.visibility = if (positionMs / 1000 >= time) View.VISIBLE else View.GONE
    }

    internal fun formatTvSeekTime(positionMs: Long): String {
        val total = TimeUnit.MILLISECONDS.toSeconds(positionMs.coerceAtLeast(0L))
        val h = total / 3600
        val m = (total % 3600) / 60
        val s = total % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%02d:%02d", m, s)
    }

    /** Switches a live stream to DVR, [behindLiveSec] seconds behind the live edge. */
    internal fun enableDvrMode(behindLiveSec: Long) {
        dvrStateManager.dvrMode = true
        konodracAnalytics?.notifyDVRModeChanged(true)
        msPlayer?.let { player ->
            val duration = player.duration
            if (duration != C.TIME_UNSET) {
                player.seekTo((duration - behindLiveSec * 1000L).coerceAtLeast(0L))
                controls?.exoProgress?.setDvrMode(true, ((msConfig?.windowDvr ?: 0) / 3600).coerceAtLeast(1))
                controls?.exoProgress?.updateLivePosition(duration)
            }
        }
        updateTimelineViews()
    }

    internal fun restartControllerAutoHideIfPaused() {
        hideControllerJob?.cancel()
        if (msPlayer?.isPlaying == true) return
        hideControllerJob = coroutineScope.launch {
            delay(msplayerView?.controllerShowTimeoutMs?.toLong() ?: 5000L)
            msplayerView?.hideController()
        }
    }

    private fun localizedContext(context: Context, config: VelbeVelConfig?): Context {
        val language = config?.language ?: return context
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale(language.code))
        return context.createConfigurationContext(configuration)
    }

    // ---- nested types ----

    /** What the media info fetch found for one item (url, title, ads, errors...). */
    class MediaInfoConfig {
        var title: String? = null
        var url: String? = null
        var hostname: String? = null
        var adUrl: String? = null
        var errorMessage: String? = null
        var embedErrors: JSONObject? = null
        var showTitle: Boolean = false
        /** File, language and MIME type of each subtitle track. */
        var subtitlesTracks: List<Triple<String, String, String>>? = null
        var error: Exception? = null
        var google_dai_assetKey: String? = null
        var google_dai_assetKey_dash: String? = null
        var video_id: String? = null
        var source_id: String? = null
    }

    /** State the periodic position task keeps between its runs. */
    class GetCurrentTimeTask {
        var lastLoggedSecond: Long = -1L
        var lastNegativePositionTime: Long = 0L
        var negativePositionRecoveryAttempted: Boolean = false
    }

    /** Live timeline: DVR mode, and the fictitious timeline shown while not in it. */
    inner class DvrStateManager {
        var dvrMode = false

        fun isDvrMode(): Boolean = dvrMode

        fun getFictitiousTimelineDuration(): Long {
            val window = msConfig?.windowDvr ?: 0
            return if (window > 0) window * 1000L else msPlayer?.duration?.takeIf { it > 0 } ?: 0L
        }
    }

    inner class TimelineUIHelper {
        var tvDebounceActive = false
            private set

        /** While a TV seek from the live edge is pending, the time bar shows in place of the flat timeline. */
        fun setTvDebounceActive(active: Boolean) {
            tvDebounceActive = active
            updateTimelineViews()
        }
    }

    class NextEpisodeUI {
        var overlay: View? = null
    }

    enum class StaticUrl(val url: String) {
        DEV(VelbeVelConfig.Environment.DEV.url),
        PRODUCTION(VelbeVelConfig.Environment.PRODUCTION.url);

        override fun toString(): String = url
    }
}
