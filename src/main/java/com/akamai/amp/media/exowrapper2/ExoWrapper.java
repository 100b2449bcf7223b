/*
 * Wraps a player built around a DefaultTrackSelector and drives it from a MediaResource. play
 * stores the resource, and initializePlayer turns it into a synthetic Intent through getIntent.
 * validateNewPlayerInstance creates the player if none exists, then initializeMediaSource picks a
 * DASH, Smooth, HLS or progressive source from the URI or extension before prepare runs with any
 * saved resume position. Lifecycle callbacks create and release the player according to the SDK
 * level, and releasePlayer saves the play flag, window and position for the next initialization.
 * Renderer indexes 0, 1 and 2 back the video quality, audio and data-track methods, which write
 * overrides into the shared trackSelector parameters; low-latency support switches between 1x and
 * 1.2x speed or jumps near the live edge.
 */
package com.akamai.amp.media.exowrapper2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.akamai.amp.downloader.DownloadRequestProvider;
import com.akamai.amp.downloader.LocalPathProvider;
import com.akamai.amp.exoplayer2.C;
import com.akamai.amp.exoplayer2.ExoPlaybackException;
import com.akamai.amp.exoplayer2.Format;
import com.akamai.amp.exoplayer2.PlaybackParameters;
import com.akamai.amp.exoplayer2.PlaybackPreparer;
import com.akamai.amp.exoplayer2.Player;
import com.akamai.amp.exoplayer2.SimpleExoPlayer;
import com.akamai.amp.exoplayer2.Timeline;
import com.akamai.amp.exoplayer2.ampcustom.AMPPreSettings;
import com.akamai.amp.exoplayer2.ampcustom.AmpBasePlayer;
import com.akamai.amp.exoplayer2.ampcustom.LowLatencySettings;
import com.akamai.amp.exoplayer2.audio.AudioAttributes;
import com.akamai.amp.exoplayer2.drm.DrmSessionManager;
import com.akamai.amp.exoplayer2.mediacodec.MediaCodecRenderer;
import com.akamai.amp.exoplayer2.mediacodec.MediaCodecUtil;
import com.akamai.amp.exoplayer2.metadata.Metadata;
import com.akamai.amp.exoplayer2.metadata.MetadataOutput;
import com.akamai.amp.exoplayer2.offline.DownloadHelper;
import com.akamai.amp.exoplayer2.offline.DownloadRequest;
import com.akamai.amp.exoplayer2.source.BehindLiveWindowException;
import com.akamai.amp.exoplayer2.source.ConcatenatingMediaSource;
import com.akamai.amp.exoplayer2.source.ExtractorMediaSource;
import com.akamai.amp.exoplayer2.source.MediaSource;
import com.akamai.amp.exoplayer2.source.MediaSourceEventListener;
import com.akamai.amp.exoplayer2.source.MergingMediaSource;
import com.akamai.amp.exoplayer2.source.ProgressiveMediaSource;
import com.akamai.amp.exoplayer2.source.SingleSampleMediaSource;
import com.akamai.amp.exoplayer2.source.TrackGroup;
import com.akamai.amp.exoplayer2.source.TrackGroupArray;
import com.akamai.amp.exoplayer2.source.dash.DashMediaSource;
import com.akamai.amp.exoplayer2.source.hls.HlsMediaSource;
import com.akamai.amp.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.akamai.amp.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.akamai.amp.exoplayer2.text.Cue;
import com.akamai.amp.exoplayer2.text.TextOutput;
import com.akamai.amp.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.akamai.amp.exoplayer2.trackselection.DefaultTrackSelector;
import com.akamai.amp.exoplayer2.trackselection.MappingTrackSelector;
import com.akamai.amp.exoplayer2.trackselection.RandomTrackSelection;
import com.akamai.amp.exoplayer2.trackselection.TrackSelection;
import com.akamai.amp.exoplayer2.trackselection.TrackSelectionArray;
import com.akamai.amp.exoplayer2.upstream.BandwidthMeter;
import com.akamai.amp.exoplayer2.upstream.DataSource;
import com.akamai.amp.exoplayer2.upstream.DefaultBandwidthMeter;
import com.akamai.amp.exoplayer2.util.EventLogger;
import com.akamai.amp.exoplayer2.util.Log;
import com.akamai.amp.exoplayer2.util.MimeTypes;
import com.akamai.amp.exoplayer2.util.Util;
import com.akamai.amp.exoplayer2.video.VideoListener;
import com.akamai.amp.media.VideoPlayerContainer;
import com.akamai.amp.media.VideoPlayerView;
import com.akamai.amp.media.VideoPlayerViewExo;
import com.akamai.amp.media.elements.DRMKey;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.elements.QualityLevel;
import com.akamai.amp.media.exowrapper2.drm.DrmHandler;
import com.akamai.amp.media.exowrapper2.drm.DrmScheme;
import com.akamai.amp.media.mute.IMuteable;
import com.akamai.amp.media.mute.MuteHelper;
import com.akamai.amp.utils.LogManager;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExoWrapper implements PlaybackPreparer, VideoListener, IMuteable {

  private static final String TAG = "ExoWrapper";

  /**
   * URLs ending with this suffix are given the "mpd" extension by checkMissingExtension when no
   * extension was supplied.
   */
  private static final String MPD_ISM_EXTENSION = ".ism/manifest(format=mpd-time-csf)";

  private DefaultTrackSelector trackSelector;

  /**
   * Track groups last handled by onTracksChanged, compared by identity; reset to null for each new
   * player so its first track report is always checked.
   */
  private TrackGroupArray lastSeenTrackGroupArray;

  /**
   * Renderer index used for audio in MappedTrackInfo lookups and selection overrides.
   */
  private static final int AUDIO_TRACK_INDEX = 1;

  /**
   * Renderer index used for video; the quality and bitrate methods only ever look at its first
   * track group.
   */
  private static final int VIDEO_TRACK_INDEX = 0;

  /**
   * Renderer index used for data and caption tracks by the close-caption and data-track methods.
   */
  private static final int DATA_TRACK_INDEX = 2;

  /**
   * Process-wide cookie manager installed as the default CookieHandler by onCreate.
   */
  private static final CookieManager DEFAULT_COOKIE_MANAGER;

  /**
   * Static, so a meter built or set once is shared by every ExoWrapper and survives releasePlayer.
   */
  private static BandwidthMeter bandwidthMeter;

  private Context context;

  /**
   * Replaced by the download provider's factory whenever one is available, otherwise built once
   * with a LocalPathProvider in buildMediaSource; caption sources reuse it too.
   */
  private DataSource.Factory mediaDataSourceFactory;

  private LocalPathProvider localPathProvider;

  /**
   * Built in onCreate and applied to each new trackSelector before setDefaultMaxBitrate layers the
   * bitrate cap on top.
   */
  private DefaultTrackSelector.Parameters trackSelectorParameters;

  private Handler mainHandler;

  private EventLogger eventLogger;

  private AmpBasePlayer player;

  private Surface surface;

  private SurfaceHolder surfaceHolder;

  /**
   * Receives width and height from onVideoSizeChanged, which calls it directly, so it is set
   * through setVideoSizeEvents before video starts.
   */
  private VideoPlayerViewExo.VideoStatsEvents videoSizeEvents;

  /**
   * Source handed to the last prepare; sideload may replace it with a MergingMediaSource that also
   * holds the captions.
   */
  private MediaSource mediaSource;

  private List<SideloadedCaptionsData> sideloadedCaptionsData;

  /**
   * Label chosen by the content-type switch in buildMediaSource; left unchanged when a download
   * request or an unknown type is handled.
   */
  private String protocol;

  /**
   * Set by onPlayerError and cleared after the next successful prepare; while set, position
   * discontinuities keep the resume position current.
   */
  private boolean inErrorState;

  /**
   * Play-when-ready flag for new players; releasePlayer copies it from the old player so a
   * recreated player keeps the play or pause state.
   */
  private boolean shouldAutoPlay;

  /**
   * Window to seek to on the next prepare; C.INDEX_UNSET means no resume.
   */
  private int resumeWindow;

  /**
   * Position in milliseconds to seek to on the next prepare; C.TIME_UNSET means start from the
   * default position.
   */
  private long resumePosition;

  private boolean closeCaptionsEnabled;

  /**
   * Listener from the constructor, added to every player this wrapper creates.
   */
  private Player.EventListener exoEventListener;

  /**
   * Set through setVideoPlayerAsErrorListener and added in onPlayerCreated; releasePlayer clears
   * it, so it must be set again before the next player is created.
   */
  private Player.EventListener exoPlayerEventListener;

  /**
   * Target of defaultMetaDataOutput; it can be replaced or nulled at any time without touching the
   * player.
   */
  private MetadataOutput metadaRenderer;

  private TextOutput textRendererOutput;

  /**
   * Recorded by selectAudioTrack even when no selection could be applied.
   */
  private int currentAudioTrackIndex = 0;

  /**
   * Cap applied to each new track selector by setDefaultMaxBitrate; changing it does not affect a
   * player that already exists.
   */
  private int maxBitrate = Integer.MAX_VALUE;

  /**
   * Group index within the data renderer used for close captions; checked by validateIndexes
   * before use.
   */
  private int trackIndex = 0;

  /**
   * Format index within the chosen data group used for close captions.
   */
  private int formatIndex = 0;

  /**
   * Content type last inferred by buildMediaSource; getStreamType returns it.
   */
  int type = 3;

  private VideoPlayerContainer videoPlayerContainer;

  private MediaResource mediaResource;

  private DownloadRequestProvider downloadRequestProvider;

  private long latency;

  /**
   * Buffered time ahead of playback, refreshed only by adjustPlaybackRate.
   */
  private long bufferAvailable;

  /**
   * Speed last chosen by adjustPlaybackRate, either 1.0 or 1.2; setPlaybackRate does not update
   * it.
   */
  private float playbackRate = 1.0F;

  /**
   * Quality index from setQualityLevel; -1 means none, otherwise it is reapplied on the next ready
   * state after setIsOnResume.
   */
  int selectedQualityLevel = -1;

  public boolean isOnResume = false;

  /**
   * Receives media source events; addMediaSourceEventListener attaches it, with mainHandler, to
   * each built source.
   */
  private MediaSourceEventListener adaptiveMediaSourceEventListener;

  /**
   * Registered once per player; forwarding through this object lets metadaRenderer change or be
   * null without re-registering on the player.
   */
  private MetadataOutput defaultMetaDataOutput =
      new MetadataOutput() {
        @Override
        public void onMetadata(Metadata metadata) {
          if (metadaRenderer != null) {
            metadaRenderer.onMetadata(metadata);
          }
        }
      };

  static {
    DEFAULT_COOKIE_MANAGER = new CookieManager();
    // With ACCEPT_ORIGINAL_SERVER, cookies are accepted only from the server that set them.
    DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
  }

  public ExoWrapper(
      final Context context,
      final Player.EventListener eventListener) {
    // Context must be set before onCreate, because the ParametersBuilder there needs it.
    this.exoEventListener = eventListener;
    setContext(context);
    onCreate();
  }

  /** Call in the onCreate of your activity */
  public void onCreate() {

    // Reset so that a fresh wrapper autoplays and prepares from the default position.
    shouldAutoPlay = true;
    clearResumePosition();
    mainHandler = new Handler();
    // Installs the shared manager only when another handler is the default, so repeated calls keep
    // one instance.
    if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
      CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
    }

    // These parameters outlive players; each new DefaultTrackSelector starts from them.
    DefaultTrackSelector.ParametersBuilder builder = new DefaultTrackSelector.ParametersBuilder(context);
    trackSelectorParameters = builder.build();
  }

  /** Call in on Start of your activity */
  public void onStart() {
    // Above API 23 the player is created in onStart and released in onStop; at 23 or below this
    // happens in onResume and onPause.
    if (Util.SDK_INT > 23) {
      initializePlayer();
    }
  }

  /** Call in on Resume of your activity */
  public void onResume() {
    // Also covers newer APIs when the player was released in between, for example by stop().
    if (Util.SDK_INT <= 23 || player == null) {
      initializePlayer();
    }
  }

  /** Call in on Pause of your activity */
  public void onPause() {
    // Only older APIs release on pause; newer ones keep the player until onStop.
    if (Util.SDK_INT <= 23) {
      releasePlayer();
    }
  }

  /** Call in on Stop of your activity */
  public void onStop() {
    // Pairs with onStart: newer APIs release the player here.
    if (Util.SDK_INT > 23) {
      releasePlayer();
    }
  }

  /** Call in on Destroy of your activity */
  public void onDestroy() {
    // The cache from the LocalPathProvider is released only on destroy, after the player, and is
    // kept across stop and start cycles.
    releasePlayer();
    if (localPathProvider != null) {
      localPathProvider.releaseCache();
    }
  }

  /**
   * Creates a player and source only when none exists; unlike preparePlayback it does not rebuild
   * an existing setup.
   */
  public void checkInitializePlayer() {
    if (player == null) {
      initializePlayer();
    }
  }

  /**
   * Retry entry point for the player: it reuses an existing player but always rebuilds and
   * re-prepares the media source.
   */
  @Override
  public void preparePlayback() {
    initializePlayer();
  }

  private void initializePlayer() {

    // The intent carries the URL, extension, DRM data and ABR choice of the current mediaResource.
    final Intent intent = getIntent();
    // Nothing is created while the app is in the background; the next lifecycle or play call
    // retries.
    if (VideoPlayerContainer.isAppInBackground) {
      return;
    }

    // The SNTP client is started on every initialization while low latency is on.
    if(AMPPreSettings.getPreSettingsInstance().getLowLatencySettings().isLowLatencyTurnedOn()){
      AMPPreSettings.getPreSettingsInstance().getLowLatencySettings().startSntpClient();
    }
    // Creates a player only if none exists; an unknown ABR value leaves it null, which the next
    // check catches.
    validateNewPlayerInstance(intent);

    if (player == null) {
      Log.e(TAG, "Player Initialization failed");
      return;
    }

    // May return early without assigning, so mediaSource can still hold the previous source or be
    // null.
    initializeMediaSource(intent);

    if (mediaSource == null) {
      Log.e(TAG, "MediaSource Initialization failed");
      return;
    }

    // Must run before prepare, because sideloading replaces mediaSource with a merged source that
    // includes the captions.
    checkAddSubtitles();
    // Example: play(resource, 30) sets window 0 and position 30000, so the player seeks to 30000
    // ms and prepare keeps that position; with the position unset, no seek happens and prepare
    // resets to the default position.
    boolean hasResumePosition = resumeWindow != C.INDEX_UNSET && resumePosition != C.TIME_UNSET;

    if (hasResumePosition) {
      player.seekTo(resumeWindow, resumePosition);
    }

    // resetState is false, so existing state other than the position is kept across
    // re-preparation.
    player.prepare(mediaSource, !hasResumePosition, false);
    inErrorState = false;
  }

  private void initializeMediaSource(final Intent intent) {

    // Built from the same intent, so the DRM extras added by addDrmToIntent decide the session
    // manager.
    final DrmHandler drmHandler = new DrmHandler(context, intent);

    String action = intent.getAction();
    Uri[] uris;
    String[] extensions;
    // getIntent always uses this single-URI action.
    if ("com.akamai.amp.exoplayer.demo.action.VIEW".equals(action)) {
      uris = new Uri[] {intent.getData()};
      extensions =
          new String[] {
              intent.getStringExtra("extension")
          };
    } else if ("com.akamai.amp.exoplayer.demo.action.VIEW_LIST".equals(action)) {
      // List form: each URI is parsed, and a missing extension list becomes an array of nulls so
      // each extension is later inferred from its URI.
      String[] uriStrings =
          intent.getStringArrayExtra("uri_list");
      uris = new Uri[uriStrings.length];
      for (int i = 0; i < uriStrings.length; i++) {
        uris[i] = Uri.parse(uriStrings[i]);
      }
      extensions = intent.getStringArrayExtra("extension_list");
      if (extensions == null) {
        extensions = new String[uriStrings.length];
      }
    } else {
      // Unknown actions are only logged; mediaSource is left untouched.
      showToast(getString(0, action));
      return;
    }
    // Without intent data, for example when no MediaResource is set, no source is built.
    if (intent.getData() == null) return;
    MediaSource[] mediaSources = new MediaSource[uris.length];
    for (int i = 0; i < uris.length; i++) {
      // A source is built only when the DRM handler yields a session manager; otherwise that slot
      // stays null.
      if (drmHandler.getDRMSessionManager() != null) {
        mediaSources[i] =
            buildMediaSource(
                uris[i], extensions[i], mainHandler, adaptiveMediaSourceEventListener, drmHandler.getDRMSessionManager());
      }
    }
    // One URI is used as is; several are concatenated in list order.
    mediaSource = mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);
  }

  private void validateNewPlayerInstance(final Intent intent) {
    if (player == null) {
      String abrAlgorithm =
          intent.getStringExtra("abr_algorithm");
      TrackSelection.Factory trackSelectionFactory;
      // A null or "default" value selects adaptive selection, "random" selects random selection,
      // and any other value logs an error and returns without creating a player.
      if (abrAlgorithm == null
          || "default".equals(abrAlgorithm)) {
        trackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
      } else if ("random".equals(abrAlgorithm)) {
        trackSelectionFactory = new RandomTrackSelection.Factory();
      } else {
        showToast("Unrecognized ABR algorithm");
        return;
      }

      // Cleared so that onTracksChanged checks renderer support for the new player's first tracks.
      lastSeenTrackGroupArray = null;

      trackSelector = new DefaultTrackSelector(this.context, trackSelectionFactory);
      eventLogger = new EventLogger(trackSelector);
      // The onCreate parameters go in first; setDefaultMaxBitrate then builds on them and needs
      // trackSelector to be non-null.
      trackSelector.setParameters(trackSelectorParameters);
      lastSeenTrackGroupArray = null;

      setDefaultMaxBitrate();
      // A meter given earlier through setBandwidthMeter is used as is; otherwise one is built once
      // and shared.
      if (bandwidthMeter == null) {
        bandwidthMeter = new DefaultBandwidthMeter.Builder(this.context).build();
      }
      boolean preferExtensionDecoders =
          intent.getBooleanExtra("prefer_extension_decoders", false);

      // Renderers come from DataSourceBuilder and buffering rules from the shared load control in
      // AMPPreSettings; the selector and meter created above are wired in.
      player =    new SimpleExoPlayer.Builder(context,
              DataSourceBuilder.buildRendererFactory(context, preferExtensionDecoders))
              .setLoadControl(AMPPreSettings.getPreSettingsInstance().getDefaultLoadControl())
              .setTrackSelector(trackSelector)
              .setBandwidthMeter(bandwidthMeter)
              .build();
      // The internal listener is added before the external one, so it handles each event first.
      player.addListener(new PlayerEventListener());
      // Default audio attributes, with audio focus handling turned off.
      player.setAudioAttributes(AudioAttributes.DEFAULT, false);
      if(exoEventListener != null)player.addListener(exoEventListener);
      player.addMetadataOutput(defaultMetaDataOutput);
      player.setPlayWhenReady(shouldAutoPlay);
      // Finishes wiring logging, view listeners, surfaces, text output and sideloaded captions
      // onto the new player.
      onPlayerCreated();
    }
  }

  public AmpBasePlayer getPlayer() {
    return player;
  }

  public void releasePlayer() {
    if (player != null) {
      // The play flag and position are captured before release, because the player cannot be
      // queried afterward.
      shouldAutoPlay = player.getPlayWhenReady();
      updateResumePosition();
      player.release();
      player = null;
      // With trackSelector null, the track query methods return their empty defaults until a new
      // player exists.
      trackSelector = null;
      eventLogger = null;
      // The view listeners are dropped, so setVideoPlayerAsErrorListener has to be called again
      // for the next player.
      nullifyErrorEventListeners();
    }
  }

  public void setBandwidthMeter(final BandwidthMeter customBandwidthMeter) {
    // Takes effect only when the static meter is read during the next player creation.
    bandwidthMeter = customBandwidthMeter;
  }

  private void updateResumePosition() {
    // Reads the live player, so callers call it only while player is non-null.
    resumeWindow = player.getCurrentWindowIndex();
    resumePosition = player.getContentPosition();
  }

  private void clearResumePosition() {
    resumeWindow = C.INDEX_UNSET;
    resumePosition = C.TIME_UNSET;
  }

  private void showToast(int messageId) {
    // Message ids are resolved through ExoMessages.
    showToast(getString(messageId));
  }

  private void showToast(String message) {
    // Messages are logged as errors; nothing is shown on screen.
    LogManager.error(TAG, message);
  }

  private static boolean isBehindLiveWindow(ExoPlaybackException e) {
    // Only source errors can carry the live-window exception.
    if (e.type != ExoPlaybackException.TYPE_SOURCE) {
      return false;
    }
    Throwable cause = e.getSourceException();
    // Walks the whole cause chain, so a BehindLiveWindowException wrapped at any depth is found.
    while (cause != null) {
      if (cause instanceof BehindLiveWindowException) {
        return true;
      }
      cause = cause.getCause();
    }
    return false;
  }

  private MediaSource buildMediaSource(final Uri uri, String overrideExtension,
                                       final Handler handler, final MediaSourceEventListener listener,
                                       final DrmSessionManager<?> drmSessionManager) {
    // An explicit extension always wins; the URL is inspected only when the extension is empty.
    overrideExtension = checkMissingExtension(uri, overrideExtension);
    DataSource.Factory downloadFactory = getDownloadDataSourceFactory();
    // A download provider's factory replaces the stored one on every build, so later caption
    // sources also use it.
    if (downloadFactory != null) {
      mediaDataSourceFactory = downloadFactory;
    }
    DownloadRequest downloadRequest = getDownloadRequest(uri);
    // Downloaded content bypasses type inference, so type and protocol keep their previous values.
    if (downloadRequest != null) {
      return DownloadHelper.createMediaSource(downloadRequest, mediaDataSourceFactory);
    }
    // Created lazily once; later builds reuse the same factory and LocalPathProvider.
    if (mediaDataSourceFactory == null) {
      localPathProvider = new LocalPathProvider(context);
      mediaDataSourceFactory = DataSourceBuilder.buildDataSourceFactory(context, localPathProvider);
    }
    // An extension such as "mpd" is matched as if the URI ended in ".mpd"; with no extension the
    // URI itself is used.
    type =
        TextUtils.isEmpty(overrideExtension)
            ? Util.inferContentType(uri)
            : Util.inferContentType("." + overrideExtension);

    MediaSource mediaSource;

    mediaSource = buildMediaSource(type, uri, drmSessionManager);

    // The listener is attached only when both the handler and the listener are present.
    addMediaSourceEventListener(mediaSource, handler, listener);

    return mediaSource;
  }

  public int getStreamType(){
      // Returns the last inferred type, even if a later build took the download path.
      return type;
  }

  private MediaSource buildMediaSource(int type, Uri uri, DrmSessionManager<?> drmSessionManager) {
    // Each branch records a protocol label and passes the DRM session manager into its factory;
    // unknown types return null.
    switch (type) {
      case C.TYPE_DASH:
        protocol = "MPEG-DASH";
        DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(mediaDataSourceFactory);
        dashFactory.setDrmSessionManager(drmSessionManager);
        return dashFactory.createMediaSource(uri);
      case C.TYPE_SS:
        protocol = "Smooth";
        SsMediaSource.Factory ssFactory =
                new SsMediaSource.Factory(mediaDataSourceFactory);
        ssFactory.setDrmSessionManager(drmSessionManager);
        return ssFactory.createMediaSource(uri);
      case C.TYPE_HLS:
        protocol = "HLS";
        HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(mediaDataSourceFactory);
        hlsFactory.setDrmSessionManager(drmSessionManager);
        // Chunkless preparation comes from the global presettings.
        return hlsFactory.setAllowChunklessPreparation(AMPPreSettings.getPreSettingsInstance().allowChunklessPreparation())
                .createMediaSource(uri);
      case C.TYPE_OTHER:
        protocol = "PMD";
        ProgressiveMediaSource.Factory progressiveMediaSourceFactory = new ProgressiveMediaSource.Factory(mediaDataSourceFactory);
        progressiveMediaSourceFactory.setDrmSessionManager(drmSessionManager);
        return progressiveMediaSourceFactory.createMediaSource(uri);
      default:
        {
          return null;
        }
    }
  }

  private void addMediaSourceEventListener(MediaSource mediaSource, Handler handler, MediaSourceEventListener listener){
    // Sources built before setVideoPlayerAsErrorListener, or after the listener was cleared, get
    // no listener.
    if (handler != null && listener != null) {
      mediaSource.addEventListener(handler, listener);
    }
  }

  public String getProtocol() {
    return protocol;
  }

  ////////////////////////////////
  /////  Download manager //////
  //////////////////////////////

  public void setDownloadRequestProvider(final DownloadRequestProvider downloadRequestProvider) {
    this.downloadRequestProvider = downloadRequestProvider;
  }

  private DownloadRequest getDownloadRequest(final Uri uri) {
    // Without a provider, every URI is streamed rather than played from a download.
    if (downloadRequestProvider == null) return null;
    return downloadRequestProvider.getDownloadRequest(uri);
  }

  private DataSource.Factory getDownloadDataSourceFactory() {
    // A null factory from the provider leaves the current data source factory in place.
    if (downloadRequestProvider == null) return null;
    return downloadRequestProvider.getDataSource();
  }

  ////////////////////////////////
  /////  End Download manager //////
  //////////////////////////////

  private MediaSource buildDefaultMediaSource(Uri uri) {
    return new ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri);
  }

  ////////////////////////////////
  /////  Playback Rate //////
  //////////////////////////////

  public float getPlaybackRate(){
    // Reflects only what adjustPlaybackRate chose, not the player's actual speed.
    return playbackRate;
  }

  ////////////////////////////////
  /////  Player buffer //////
  //////////////////////////////

  public long getBufferAvailable(){
    // Snapshot from the last adjustPlaybackRate call, not a live value.
    return bufferAvailable;
  }

  public long getLatency(){
    return latency;
  }

  public void adjustPlaybackRate() {
    // Refreshes bufferAvailable on each call; speed only changes while low latency is on.
    if(player == null) return;
    LowLatencySettings lowLatencySettings = AMPPreSettings.getPreSettingsInstance().getLowLatencySettings();
    bufferAvailable = getAvailableBuffer();
    if(lowLatencySettings.isLowLatencyTurnedOn()){
      // The threshold is the target plus 1000. Example: target 2000 and max 6000 give 3000; buffer
      // 3500 at 1.0x switches to 1.2x, buffer 2800 at 1.2x switches back to 1.0x, and buffer 6000
      // with seek jumps allowed seeks toward the edge.
      float targetBuffer =  lowLatencySettings.getTargetLowLatencyBuffer()+1000;
      float maxBuffer =  lowLatencySettings.getMaxLowLatencyBuffer();
      // When seek jumps are not allowed, a buffer at or above the maximum falls through to the
      // speed logic.
      if(bufferAvailable >= maxBuffer && lowLatencySettings.allowSeekJumps()){
        seekToClosestPositionToEdge();
      }else{
        PlaybackParameters parameters = player.getPlaybackParameters();
        // Speed changes happen only from exactly 1.0 or from above 1.0, so a speed below 1.0 set
        // through setPlaybackRate is never changed here.
        if(bufferAvailable <= targetBuffer && parameters.speed > 1.0f){
          playbackRate =1.0f;
          Log.d(TAG,"buffer Available: "+bufferAvailable+", playback speed 1X");
          player.setPlaybackParameters(new PlaybackParameters(1f, 1f));
        }else if(bufferAvailable > targetBuffer && parameters.speed == 1.0f){
          playbackRate = 1.2f;
          Log.d(TAG,"buffer Available: "+bufferAvailable+", playback speed 1.2X");
          player.setPlaybackParameters(new PlaybackParameters(1.2f, 1f));
        }
      }
    }
  }

  public void seekToClosestPositionToEdge(){
    if(player == null){
        return;
    }
    // The target is truncated to int before subtraction. Example: duration 60000 and target 3000
    // seek to 57000.
    float targetBuffer =  AMPPreSettings.getPreSettingsInstance().getLowLatencySettings().getTargetLowLatencyBuffer();
    long scrubToPosition = player.getDuration() - (int)targetBuffer;
    Log.d(TAG,"current position too far from the live edge, scrubbing to position "+scrubToPosition);
    player.seekTo(scrubToPosition);
  }

  private long getAvailableBuffer(){
    if(player != null){
      // Buffered position minus playback position; zero without a player.
      return player.getBufferedPosition() - player.getCurrentPosition();
    }else{
      return 0;
    }
  }
  ///////////////////////////////////////
  /////  SurfaceView and Metadata //////
  /////////////////////////////////////

  /***
   * Link to a SurfaceHolder
   */
  public void setSurfaceHolder(SurfaceHolder holder) {
    // Stored so onPlayerCreated attaches the same holder to every later player.
    surfaceHolder = holder;
    if (player != null) player.setVideoSurfaceHolder(holder);
  }

  public SurfaceHolder getSurfaceHolder(){
    return surfaceHolder;
  }

  /**
   * Link to a Surface
   */

  public void setSurface(Surface surface) {
    // Stored and reapplied by onPlayerCreated to later players.
    this.surface = surface;
    if (player != null) player.setVideoSurface(surface);
  }

  /***
   * Link to a Surface Holder of a Video Surface View
   */

  public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
    // Not stored, unlike setSurfaceHolder, so a recreated player does not get this holder.
    if (player != null) player.setVideoSurfaceHolder(surfaceHolder);
  }

  @Override
  public void onVideoSizeChanged(
      int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    // A zero height gives a ratio of 1 instead of dividing by zero. Example: 1920x1080 with pixel
    // ratio 1 gives about 1.78; the ratio is only logged.
    float aspectRatio =
        height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
    videoSizeEvents.videoSizeChanged(width,height);
    LogManager.log(
        TAG,
        "onVideoSizeChanged() " + width + "x" + height + " / Aspect ratio: " + aspectRatio);
  }

  @Override
  public void onRenderedFirstFrame() {
    LogManager.log(TAG, "onRenderedFirstFrame()");
  }

  public void setVideoPlayerContainer(final VideoPlayerContainer videoPlayerContainer) {
    // onPlayerCreated reads it through getVideoPlayerViewExo, so it is set before a player is
    // created.
    this.videoPlayerContainer = videoPlayerContainer;
  }

  public void setVideoSizeEvents(final VideoPlayerViewExo.VideoStatsEvents videoStatsEvents){
      this.videoSizeEvents = videoStatsEvents;
  }

  public long getCurrentBitrate() {
    // Uses the format's bitrate when it is known and falls back to a search through the video
    // tracks when it is Format.NO_VALUE.
    if (player == null) return 0;
    Format videoFormat = player.getVideoFormat();
    if (videoFormat == null) return 0;
    int bitrate = videoFormat.bitrate;
    return bitrate == Format.NO_VALUE ? getBitrateBySearching() : bitrate;
  }

  /** Looks up the bitrate of the first video format whose width matches the current one */
  private long getBitrateBySearching() {
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo == null) return 0;
    // Only the first video group is searched; if no width matches the result is 0, and a match may
    // still carry NO_VALUE.
    TrackGroup trackGroup = mappedTrackInfo.getTrackGroups(VIDEO_TRACK_INDEX).get(0);
    for (int index = 0; index < trackGroup.length; index++) {
      Format format = trackGroup.getFormat(index);
      if (format.width == player.getVideoFormat().width) return format.bitrate;
    }
    return 0;
  }

  public float getFrameRate() {
    // A missing player or video format gives 0.
    if (player == null || player.getVideoFormat() == null) return 0;
    return player.getVideoFormat().frameRate;
  }


  ////////////////////////////////
  /////  Event Callbacks //////
  //////////////////////////////

  private class PlayerEventListener implements Player.EventListener {

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      // Runs on every transition into READY, including after seeks and rebuffering, so subtitles
      // are rechecked each time.
      if (playbackState == Player.STATE_READY) {
        onStateReady();
      }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
      // Outside the error state, discontinuities are ignored.
      if (inErrorState) {
        // Keep the resume position current while in the error state.
        updateResumePosition();
      }
    }

    @Override
    public void onPlayerError(final ExoPlaybackException error) {
      String errorString = null;
      if (error.type == ExoPlaybackException.TYPE_RENDERER) {
        Exception cause = error.getRendererException();
        if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
          // Special case for decoder initialization failures.
          MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
              (MediaCodecRenderer.DecoderInitializationException) cause;
          // A null codecInfo means no decoder was picked: a query failure, a missing secure
          // decoder or a missing decoder for the mime type each get a different message; otherwise
          // the named decoder failed to start.
          if (decoderInitializationException.codecInfo == null) {
            if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
              errorString = getString(6);
            } else if (decoderInitializationException.secureDecoderRequired) {
              errorString =
                  getString(
                      5, decoderInitializationException.mimeType);
            } else {
              errorString =
                  getString(4, decoderInitializationException.mimeType);
            }
          } else {
            errorString =
                getString(
                    7,
                    decoderInitializationException.codecInfo.name);
          }
        }
      }
      if (errorString != null) {
        showToast(errorString);
      }
      inErrorState = true;
      // Falling behind the live window clears the resume point first, so initializePlayer prepares
      // from the default live position; other errors save the position for a later retry.
      if (isBehindLiveWindow(error)) {
        clearResumePosition();
        initializePlayer();
      } else {
        updateResumePosition();
      }
    }

    @Override
    public void onTracksChanged(
        TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
      // Support is checked once per new track group array, not on every selection change.
      if (trackGroups != lastSeenTrackGroupArray) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
            trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
          // Unsupported data tracks and unsupported audio tracks are only logged.
          if (mappedTrackInfo.getTypeSupport(DATA_TRACK_INDEX)
              == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
            showToast(8);
          }
          if (mappedTrackInfo.getTypeSupport(AUDIO_TRACK_INDEX)
              == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
            showToast(9);
          }
        }
        lastSeenTrackGroupArray = trackGroups;
      }
    }
  }

  public void setVideoPlayerAsErrorListener(VideoPlayerViewExo videoPlayerViewExo) {
    // The same view acts as player listener and media source listener; only players and sources
    // created afterward receive it.
    this.exoPlayerEventListener = videoPlayerViewExo;
    this.adaptiveMediaSourceEventListener = videoPlayerViewExo;
  }

  /** Clears the error listeners **/
  public void nullifyErrorEventListeners(){
    // Passing null clears both listener fields at once.
    setVideoPlayerAsErrorListener(null);
  }

  public void setMetadataListener(MetadataOutput listener) {
    // Takes effect immediately, because defaultMetaDataOutput forwards to whatever this field
    // holds.
    this.metadaRenderer = listener;
  }

  public void setContext(final Context context) {
    // Used by onCreate and by player and data source construction; changing it later does not
    // affect an existing player.
    this.context = context;
  }

  public void play(final MediaResource mediaResource) {
    // -1 keeps the existing resume position.
    play(mediaResource,-1);
  }

  public void play(final MediaResource mediaResource,final int startPositionSeconds) {
    setMediaResource(mediaResource);
    // Reset the resume window so the player loads from the first window
    resumeWindow = 0;
    // Only positive values set a start. Example: 90 becomes 90000 ms; zero or negative keeps any
    // position saved by an earlier release.
    if(startPositionSeconds>0){
      resumePosition = startPositionSeconds*1000;
    }
    initializePlayer();
    // Repeats the subtitle step; an already merged source is left alone by sideload, and close
    // captions are reapplied.
    checkAddSubtitles();
    LogManager.log(TAG,"Using MODE_EXO2 v2.11.4 to play "+mediaResource.getMimeType());
  }

  public void setMediaResource(MediaResource mediaResource){
    this.mediaResource = mediaResource;
  }

  public void seekToSeconds(int seconds){
    // Converted to milliseconds before seeking; nothing happens without a player.
    final long milliseconds = seconds*1000;
    seekToMillis(milliseconds);
  }

  public void seekToMillis(long milliseconds){
    if(player != null){
      player.seekTo(milliseconds);
    }
  }

  public void seekToDefaultPosition(){
    // Lets the player choose its default position, such as the live edge of a live stream.
    if(player != null){
      player.seekToDefaultPosition();
    }
  }

  public void pause() {
    // Only the play flag changes; the player and its position are kept.
    setPlayWhenReady(false);
  }

  public void resume() {
    setPlayWhenReady(true);
  }

  public void setPlayWhenReady(final boolean play) {
    if(player != null){
      player.setPlayWhenReady(play);
    }
  }

  public void stop() {
    // Fully releases the player but saves play state and position, so a later initialization
    // resumes.
    releasePlayer();
  }

  public int getBufferedPercentage() {
    // 0 without a player.
    return this.player != null ? this.player.getBufferedPercentage() : 0;
  }

  private Intent getIntent() {
    // Always uses the single-URI action and the "default" ABR algorithm; without a mediaResource
    // the intent has no data and initializeMediaSource builds nothing.
    final Intent intent = new Intent();
    intent.setAction("com.akamai.amp.exoplayer.demo.action.VIEW");
    intent.putExtra("abr_algorithm", "default");
    if(mediaResource != null){
      intent.setData(Uri.parse(mediaResource.getUrl()));
      addDrmToIntent(intent);
      addExtensionToIntent(intent);
    }
    return intent;
  }

  private void addExtensionToIntent(final Intent intent){
    // A null or empty extension makes buildMediaSource infer the type from the URL.
    intent.putExtra("extension", mediaResource.getExtension());
  }

  private void addDrmToIntent(final Intent intent){
    // Adds the lower-cased scheme name, then the license URL and headers; it stops early when
    // there is no selected scheme or no key for it.
    final DrmScheme drmScheme = mediaResource.getSelectedScheme();
    if (drmScheme == null) return;
    intent.putExtra("drm_scheme",drmScheme.toString().toLowerCase(Locale.ROOT));
    final DRMKey drmKey = mediaResource.getDRMKey(drmScheme);
    if(drmKey == null) return;
    intent.putExtra("drm_license_url",drmKey.getLicenseURL());
    final String[] httpHeaders = createHttpHeaders();
    if(httpHeaders != null){
      intent.putExtra("drm_key_request_properties",httpHeaders);
    }
  }

  private String[] createHttpHeaders(){
    // A null map gives null and no header extra; an empty map gives an empty array, which is still
    // added.
    final HashMap<String,String> httpHeaders = AMPPreSettings.getPreSettingsInstance().getHttpHeaders();
    if(httpHeaders == null) return null;
    // Headers are flattened into alternating key and value entries. Example: {A=1, B=2} becomes
    // [A, 1, B, 2], in HashMap iteration order.
    String[] newHeaders = new String[httpHeaders.size()*2];
    int index = 0;
    for(Map.Entry<String,String> header : httpHeaders.entrySet()){
        newHeaders[index] = header.getKey();
        newHeaders[index+1] = header.getValue();
        index+=2;
    }
    return  newHeaders;
  }

  private String getString(final int id) {
    // Resolves a message by id through ExoMessages.
    return ExoMessages.getResource(id);
  }

  private String getString(final int id, final String message) {
    // Joins the message and the detail with one space; a null detail is formatted as "null".
    return String.format("%s %s", getString(id), message);
  }

  ////////////////////////////////
  /////  SUBTITLES //////
  //////////////////////////////

  private void checkAddSubtitles() {
    // Sideloaded captions take priority; close captions are enabled only when no caption data was
    // ever given.
    if (sideloadedCaptionsData != null) {
      sideload(sideloadedCaptionsData);
    } else if (closeCaptionsEnabled) {
      doEnableCloseCaptions();
    }
  }

  private void setDefaultMaxBitrate(){
    // Starts from the selector's current parameters so that only the bitrate cap changes.
    DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.getParameters().buildUpon();
    parametersBuilder.setMaxVideoBitrate(maxBitrate);
    trackSelector.setParameters(parametersBuilder.build());
  }

  public void setMaxBitrate(final int maxBitrate){
      // Stored only; the cap reaches the track selector on the next player creation.
      this.maxBitrate = maxBitrate;
  }

  ////////////////////////////////
  /////  Player Events //////
  //////////////////////////////
  private VideoPlayerViewExo getVideoPlayerViewExo() {
    // Returns null unless the container has a view and that view is the Exo type, so the caller
    // can skip the listener.
    if (!videoPlayerContainer.isVideoPlayerViewAvailable()){
        return null;
    }
    VideoPlayerView videoPlayerView = videoPlayerContainer.getVideoPlayer();
    if (!(videoPlayerView instanceof VideoPlayerViewExo)) {
      return null;
    }
    return (VideoPlayerViewExo) videoPlayerView;
  }

  private void onPlayerCreated() {
    // Normally already created in validateNewPlayerInstance; this guards the case where it is
    // missing.
    if (eventLogger == null) {
      eventLogger = new EventLogger(trackSelector);
    }

    // Analytics logging is attached only when LogManager logging is on at creation time.
    if (LogManager.isLogEnabled()) {
      player.addAnalyticsListener(eventLogger);
    }
    player.addListener(exoPlayerEventListener);
    player.addVideoListener(this);
    // The holder is applied first and the surface, if present, afterward.
    player.setVideoSurfaceHolder(surfaceHolder);
    if (surface != null) {
      player.setVideoSurface(surface);
    }
    if (textRendererOutput != null) {
      player.addTextOutput(textRendererOutput);
    }
    // Runs before the new media source is built, so it only affects the previous source;
    // initializePlayer's later checkAddSubtitles merges the new one.
    if (sideloadedCaptionsData != null) {
      sideload(sideloadedCaptionsData);
    }

    VideoPlayerViewExo videoPlayerViewExo = getVideoPlayerViewExo();
    if (videoPlayerViewExo != null) {
      player.addListener(videoPlayerViewExo);
    }
  }

  private void onStateReady(){
    // A stored quality is reapplied once after setIsOnResume, on the first ready state; the flag
    // is then cleared.
    if(isOnResume && selectedQualityLevel != -1){
      isOnResume=false;
      setQualityLevel(selectedQualityLevel);
    }
    checkAddSubtitles();
  }

  private String checkMissingExtension(Uri uri,String extension){
    // Example: a URL ending "video.ism/manifest(format=mpd-time-csf)" gives "mpd"; "m3u8" anywhere
    // in the URL, including the query, gives "m3u8"; otherwise the empty extension is returned
    // unchanged.
    if(TextUtils.isEmpty(extension) && uri != null){
      String mediaUrl = uri.toString();
      if(mediaUrl.endsWith(MPD_ISM_EXTENSION)){
        return "mpd";
      }else if(mediaUrl.contains("m3u8")){
          return "m3u8";
      }else{
        return extension;
      }
    }
    return extension;
  }

  public void setIsOnResume(){
      // Consumed by onStateReady on the next ready state.
      isOnResume=true;
  }

  public boolean isAtLivePoint(long position){
    if (player == null) {
      return false;
    }
    // The position argument is in seconds, while the default position is truncated from
    // milliseconds. Example: a default of 125400 ms gives 125, so positions from 125 up count as
    // live.
    Timeline.Window window = new Timeline.Window();
    Timeline timeline = player.getCurrentTimeline();
    int currentWindowIndex = player.getCurrentWindowIndex();
    timeline.getWindow(currentWindowIndex, window);
    long defaultPositionInSeconds = window.getDefaultPositionMs() / 1000;
    return position >= defaultPositionInSeconds;
  }

  public long getWindowStartTime(){
    // Reads window 0, not the current window, and returns its start rounded to seconds, or
    // C.TIME_UNSET when the timeline or the start time is unknown.
    if (player != null) {
      Timeline timeline = player.getCurrentTimeline();
      if (!timeline.isEmpty()) {
        Timeline.Window currentWindow = timeline.getWindow(0, new Timeline.Window());
        long startTimeInWindowMs = currentWindow.windowStartTimeMs;
        return (startTimeInWindowMs != C.TIME_UNSET) ? millisToSeconds(startTimeInWindowMs) : C.TIME_UNSET;
      }
    }
    return C.TIME_UNSET;
  }

  public long getCurrentPositionPeriod(){
    long currentPositionPeriod = C.TIME_UNSET;
    // Subtracts the current period's offset in its window from the playback position. Example:
    // position 5000 and offset -2000 give 7000; an empty timeline returns the position itself.
    if(player != null){
      long currentPosition = getCurrentPositionMillis();
      Timeline timeline = player.getCurrentTimeline();
      currentPositionPeriod = !timeline.isEmpty() ? currentPosition - timeline.getPeriod(player.getCurrentPeriodIndex(), new Timeline.Period()).getPositionInWindowMs() : currentPosition;
    }
    return currentPositionPeriod;
  }

  ////////////////////////////////
  /////  Player Methods //////
  //////////////////////////////

  public int getCurrentPositionSeconds() {
    // 0 without a player; otherwise rounded to the nearest second.
    if (player == null) return 0;
    return millisToSeconds(getCurrentPositionMillis());
  }


  public int getDurationSeconds() {
    // An unknown duration or a missing player gives 0 seconds.
    return millisToSeconds(getDurationMillis());
  }

  public long getCurrentPositionMillis() {
    if (player == null) return 0;
    return player.getCurrentPosition();
  }

  public long getDurationMillis() {
  // C.TIME_UNSET, the value for an unknown duration such as during preparation, is reported as 0.
  if (player == null) return 0;
    final long duration = player.getDuration();
    if(duration == C.TIME_UNSET){
     return 0;
    }
    return duration;
  }

  public int getPlaybackState() {
  // No player is reported as ended.
  if (player == null){
    return Player.STATE_ENDED;
  }
  return player.getPlaybackState();
  }

  public void setPlaybackRate(float speed,float pitch) {
    // Speed and pitch go straight to the player; while low latency is on, adjustPlaybackRate may
    // later replace the speed.
    if (this.player != null) {
      this.player.setPlaybackParameters(
              new PlaybackParameters(speed,pitch));
    }
  }

  public boolean getPlayWhenReady(){
    if(player !=null){
      return player.getPlayWhenReady();
    }else{
      return false;
    }
  }

  public boolean isLive(){
    // False before any media source has been built.
    if(mediaSource == null) return false;
    return mediaSource.isLive();
  }

  private int millisToSeconds(long millis) {
    // Zero is returned directly; other values go through rounding.
    if (millis == 0) {
      return 0;
    }
    return roundToNearestSecond(millis);
  }

  private int roundToNearestSecond(long millis) {
    // Adding 500 before integer division rounds half up for positive values. Example: 1499 gives 1
    // and 1500 gives 2.
    return (int) ((millis + 500) / 1000);
  }


  ////////////////////////////////
  ///// RENDERERS //////
  //////////////////////////////

  public void setTextRendererOutput(final TextOutput listener) {
    // Stored so onPlayerCreated adds it to future players, and added to the current player if one
    // exists.
    this.textRendererOutput = listener;
    if (this.player == null) return;
    this.player.addTextOutput(textRendererOutput);
  }

  public void clearTextOutput(final TextOutput listener) {
    // The stored field is cleared even if the argument is a different listener; only the argument
    // is removed from the player.
    this.textRendererOutput = null;
    if (this.player == null) return;
    this.player.removeTextOutput(listener);
  }

  public List<Cue> getThumbnail(final long position) {
    // null without a player; otherwise the player's cues at the given position.
    if (this.player == null) return null;
    return this.player.getCueByPosition(position);
  }

  ////////////////////////////////
  /////  DATA RENDERER  //////////
  ////////////////////////////////

  public void enableCloseCaptions() {
    // Only sets the flag; checkAddSubtitles applies it during initialization and on every ready
    // state, unless sideloaded captions exist.
    this.closeCaptionsEnabled = true;
  }

  private void doEnableCloseCaptions() {
    // Invalid indexes or a missing selector end the call without any change.
    if (validateIndexes() == false) return;
    TrackGroupArray trackGroupArray =
        trackSelector.getCurrentMappedTrackInfo().getTrackGroups(DATA_TRACK_INDEX);
    // Selects the format formatIndex within the data group trackIndex.
    DefaultTrackSelector.SelectionOverride override =
        new DefaultTrackSelector.SelectionOverride(this.trackIndex, this.formatIndex);
    applySelection(DATA_TRACK_INDEX, trackGroupArray, override);
    LogManager.log(TAG,"Enabled Close Captions, track "+this.trackIndex+", format "+this.formatIndex);
  }

  private void applySelection(int index, TrackGroupArray arrays, DefaultTrackSelector.SelectionOverride override) {
    // The renderer is enabled before the override is set, so a previously disabled renderer starts
    // again; a null override clears the renderer's overrides instead.
    DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
    builder.setRendererDisabled(index, false);
    if (override != null) builder.setSelectionOverride(index, arrays, override);
    else builder.clearSelectionOverrides(index);
    trackSelector.setParameters(builder);
  }

  private boolean validateIndexes() {
    if (this.trackSelector == null) {
      return false;
    }

    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo == null) return false;
    TrackGroupArray dataGroups = mappedTrackInfo.getTrackGroups(DATA_TRACK_INDEX);
    if (dataGroups == null) return false;
    // Both indexes must lie inside the current mapping. Example: with 2 data groups, trackIndex 2
    // fails; with 3 formats in that group, formatIndex 3 fails.
    if (this.trackIndex < 0 || this.trackIndex >= dataGroups.length) return false;
    TrackGroup trackGroup = dataGroups.get(this.trackIndex);
    if (trackGroup == null) return false;
    if (this.formatIndex < 0 || this.formatIndex >= trackGroup.length) return false;
    return true;
  }

  public Map<Pair<Integer, Integer>, String> getDataTracks() {
    // Keys are (group, format) pairs in group-then-format order, usable with setTrackIndexes;
    // without a selector or mapping the map is empty.
    Map<Pair<Integer, Integer>, String> dataTracks = new LinkedHashMap<>();
    if (this.trackSelector == null) return dataTracks;
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
            this.trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo == null) return dataTracks;
    TrackGroupArray dataGroups = mappedTrackInfo.getTrackGroups(DATA_TRACK_INDEX);
    if (dataGroups.length <= 0) return dataTracks;
    for (int i = 0; i < dataGroups.length; i++) {
      TrackGroup trackGroup = dataGroups.get(i);
      for (int j = 0; j < trackGroup.length; j++) {
        Format format = trackGroup.getFormat(j);
        String formatName = TrackNameBuilder.buildTrackName(format);
        dataTracks.put(new Pair<>(i, j), formatName);
      }
    }
    return dataTracks;
  }

  public void setTrackIndex(int trackIndex) {
    // Applies at once with the current formatIndex. Example: moving from (0,3) to (1,0), where
    // group 1 has one format, first validates (1,3) and does nothing; setTrackIndexes(1,0) avoids
    // that step.
    this.trackIndex = trackIndex;
    doEnableCloseCaptions();
  }

  public void setFormatIndex(int formatIndex) {
    // Applies at once together with the current trackIndex.
    this.formatIndex = formatIndex;
    doEnableCloseCaptions();
  }

  public void setTrackIndexes(int trackIndex, int formatIndex) {
    // Both indexes are set before one validation and apply.
    this.trackIndex = trackIndex;
    this.formatIndex = formatIndex;
    doEnableCloseCaptions();
  }

  ////////////////////////////////
  /////  SIDE LOADED SUBTITLES /////
  ////////////////////////////////

  public void sideload(List<SideloadedCaptionsData> data) {
    // The data is always stored; merging happens only for an existing, unmerged source and takes
    // effect at the next prepare, so a different list given after a merge is not applied to that
    // source.
    this.sideloadedCaptionsData = data;
    if (mediaSource == null || mediaSource instanceof MergingMediaSource) {
      return;
    }
    mediaSource = mergeWithCaptions(mediaSource, data);
  }

  private MergingMediaSource mergeWithCaptions(
      final MediaSource mediaSource, final List<SideloadedCaptionsData> captions) {
    // The main source comes first, followed by the captions in list order.
    final List<MediaSource> sources = new ArrayList<>();
    sources.add(mediaSource);
    for (SideloadedCaptionsData oneCaption : captions) {
      sources.add(buildCaptionsMediaSource(oneCaption));
    }
    return new MergingMediaSource(sources.toArray(new MediaSource[sources.size()]));
  }

  private MediaSource buildCaptionsMediaSource(SideloadedCaptionsData captionsData) {
    // A caption with an M3U8 mime type is loaded as an HLS source; any other type becomes a single
    // forced text sample of unknown duration.
    final Uri uri = Uri.parse(captionsData.getSubtitleUriString());

    final String mimeType = captionsData.getSubtitleMimeType();
    if (MimeTypes.APPLICATION_M3U8.equals(mimeType)) {
      return new HlsMediaSource.Factory(mediaDataSourceFactory)
              .setPlaylistParserFactory(new DefaultHlsPlaylistParserFactory())
              .createMediaSource(uri);
    }
    final Format format =Format.createTextSampleFormat(captionsData.getSubtitleIdentifier(),
                    mimeType,C.SELECTION_FLAG_FORCED, captionsData.getSubtitleLanguage());
    return new SingleSampleMediaSource
            .Factory(mediaDataSourceFactory)
            .createMediaSource(uri,format,C.TIME_UNSET);
  }

  ////////////////////////////////
  /////  AUDIO /////
  ////////////////////////////////

  @Override
  public void mute() {
    // MuteHelper gets the current player, which is null before initialization and after release.
    MuteHelper.mute(player);
  }

  @Override
  public void unmute() {
    MuteHelper.unmute(player);
  }

  @Override
  public void setVolume(float volume) {
    MuteHelper.trySetVolume(player, volume);
  }

  public void selectAudioTrack(final int audioTrackIndex) {
    // Stored first, so getCurrentAudioTrackIndex reports the request even if no override could be
    // set.
    this.currentAudioTrackIndex = audioTrackIndex;
    if (trackSelector == null) return;
    TrackGroupArray audioGroupArray = getAudioTrackArray();
    if (audioGroupArray == null || audioGroupArray.length <= 0) return;
    DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
    // The index selects a whole audio group and its first format. Example: 2 selects group 2,
    // track 0; unlike the video path, the renderer is not re-enabled here.
    builder.setSelectionOverride(AUDIO_TRACK_INDEX, audioGroupArray, getOverride(audioTrackIndex));
    trackSelector.setParameters(builder);
  }

  public TrackGroupArray getAudioTrackArray() {
    // null until a player has mapped its tracks.
    if (trackSelector == null) return null;
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo == null) return null;
    return mappedTrackInfo.getTrackGroups(AUDIO_TRACK_INDEX);
  }

  public TrackGroupArray getVideoTrackArray() {
    // null until a player has mapped its tracks; callers use its first group.
    if (trackSelector == null) return null;
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo == null) return null;
    return mappedTrackInfo.getTrackGroups(VIDEO_TRACK_INDEX);
  }

  private DefaultTrackSelector.SelectionOverride getOverride(int index){
      // Always picks track 0 of the given group.
      return new DefaultTrackSelector.SelectionOverride(index,0);
  }

  public int getCurrentAudioTrackIndex(){
      return currentAudioTrackIndex;
  }

  ////////////////////////////////
  /////     VIDEO TRACKS     /////
  ////////////////////////////////

  public int getBitratesCount() {
      // Counts formats in the first video group only, as do the other bitrate methods.
      if (trackSelector == null) return 0;
      final MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
      if (mappedTrackInfo != null) {
        return mappedTrackInfo.getTrackGroups(VIDEO_TRACK_INDEX).get(0).length;
      } else return 0;
  }

  public int getBitrateByIndex(int index) {
    // The index counts formats in the first video group, the same order as getAvailableBitrates.
    if (trackSelector == null) return 0;
    final MappingTrackSelector.MappedTrackInfo mappedTrackInfo = this.trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo != null) {
      return mappedTrackInfo.getTrackGroups(VIDEO_TRACK_INDEX).get(0)
          .getFormat(index).bitrate;
    } else return 0;
  }

  public void setBitrateIndexForPlay(final int index) {
    if (trackSelector == null) return;
    final MappingTrackSelector.MappedTrackInfo mappedTrackInfo =  this.trackSelector.getCurrentMappedTrackInfo();
    // Indexes at or above the format count are ignored. Example: with 5 formats, index 5 does
    // nothing and index 2 sets the override (0, 2) with the video renderer enabled.
    if (mappedTrackInfo != null) {
      final TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(VIDEO_TRACK_INDEX);
      final int trackGroup = trackGroups.get(0).length;
      if(index >= trackGroup){
        return;
      }
      final DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
      builder.setRendererDisabled(VIDEO_TRACK_INDEX, false);
      builder.setSelectionOverride(VIDEO_TRACK_INDEX, trackGroups, new DefaultTrackSelector.SelectionOverride(0, index));
      trackSelector.setParameters(builder);
        LogManager.log(TAG,"setBitrateIndexForPlay "+index);
    }
  }

  public int getSelectionOverride() {
    // Returns the first overridden video track, or -1 when there is no selector, no mapping or no
    // override.
    if (trackSelector == null) return -1;
    final MappingTrackSelector.MappedTrackInfo mappedTrackInfo =  this.trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo != null) {
      final TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(VIDEO_TRACK_INDEX);
      final DefaultTrackSelector.SelectionOverride override = trackSelector.getParameters().getSelectionOverride(VIDEO_TRACK_INDEX, trackGroups);
      if (override != null) return override.tracks[0];
      else return -1;
    } else return -1;
  }

  public int getIndexByBitRate(final int bitrate) {
    // 0 is returned both for the first format and for no match.
    TrackGroup trackGroup = getTrackGroup(VIDEO_TRACK_INDEX);
    if (trackGroup == null) return 0;
    for (int index = 0; index < trackGroup.length; index++) {
      Format format = trackGroup.getFormat(index);
      int formatbit = format.bitrate;
      if (formatbit == bitrate) return index;
    }
    return 0;
  }

  public HashMap<Integer, Integer> getAvailableBitrates() {
    // Maps each format index in the first video group to its bitrate; the map is empty without a
    // mapping.
    final HashMap<Integer, Integer> availableBitrates =  new HashMap<>();
    final TrackGroup trackGroup = getTrackGroup(VIDEO_TRACK_INDEX);
    if (trackGroup == null) return availableBitrates;
    for (int i = 0; i < trackGroup.length; i++) {
      Format format = trackGroup.getFormat(i);
      availableBitrates.put(i, format.bitrate);
    }
    return availableBitrates;
  }

  private TrackGroup getTrackGroup(final int groupIndex) {
    // Only the first group of the renderer is returned, and null when no mapping exists.
    if (trackSelector == null) return null;
    final MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
    if (mappedTrackInfo == null) return null;
    final TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(groupIndex);
    return trackGroups.get(0);
  }

  public List<QualityLevel> getQualityLevels() {
    // List positions match the indexes accepted by setQualityLevel.
    final List<QualityLevel> qualityLevels =  new ArrayList<>();
    final TrackGroup trackGroup = getTrackGroup(VIDEO_TRACK_INDEX);
    if (trackGroup == null) return qualityLevels;
    for (int index = 0; index < trackGroup.length; index++) {
      final Format format = trackGroup.getFormat(index);
      final QualityLevel qualityLevel =  new QualityLevel(format.bitrate,format.width,format.height);
      qualityLevels.add(qualityLevel);
    }
    return qualityLevels;
  }

  public void setQualityLevel(final int qualityLevelIndex) {
    // -1 removes the video override so adaptive selection resumes; the stored selectedQualityLevel
    // keeps its old value.
    if(qualityLevelIndex != -1){
      selectedQualityLevel = qualityLevelIndex;
      setBitrateIndexForPlay(selectedQualityLevel);
    }else{
      clearBitrateSelection();
    }
  }

  private void clearBitrateSelection(){
    // Removes every video override without changing other parameters; it reads trackSelector
    // directly.
    DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters();
    parameters.clearSelectionOverrides(VIDEO_TRACK_INDEX);
    trackSelector.setParameters(parameters);
  }

  /////////////////////////////////////////
  ///// RENDERER                      ////
  ////////////////////////////////////////

  public GLSurfaceView.Renderer getRenderer(){
    // No GLSurfaceView renderer is provided, so callers always get null.
    return null;
  }

}
