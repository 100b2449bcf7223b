/*
 * Plays HLS streams through a hardware decoder inside a surface-backed view. The master playlist
 * is loaded on an AsyncTask, a BitrateSelector picks the starting variant, and HlsClient then
 * pushes each downloaded segment into processBuffer. processBuffer hands segments to a codec
 * helper: MediaCodec on Android 4.1 and above, otherwise a native OMX helper. A ServerState
 * machine decides which buffers are accepted, and mLockObj lets play and stop requests that arrive
 * during loading be queued and replayed once the first buffer is enqueued. Seeks and bitrate
 * switches run later on timers or threads under mLock and are resolved in the next processBuffer
 * call. A main-thread handler polls position every 500 ms during playback, and a codec error
 * restarts playback on the OMX helper.
 */
package com.akamai.amp.media;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.akamai.amp.exoplayer2.source.TrackGroupArray;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.elements.QualityLevel;
import com.akamai.amp.media.hls.BandwidthManager;
import com.akamai.amp.media.hls.HlsClient;
import com.akamai.amp.media.hls.MemoryBufferProcessor;
import com.akamai.amp.media.hls.PlayingSegmentInfo;
import com.akamai.amp.media.hls.PositionResult;
import com.akamai.amp.media.hls.SeekResult;
import com.akamai.amp.media.hls.VariantItem;
import com.akamai.amp.media.mute.IMuteable;
import com.akamai.amp.media.mute.MuteHelper;
import com.akamai.amp.utils.LicenseManager;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.SegmentTimer;
import com.akamai.amp.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoPlayerViewHardwareAdvanced extends VideoPlayerView
		implements SurfaceHolder.Callback, MemoryBufferProcessor, IStreamPropertiesChange, IMuteable
{
	private static final String TAG = VideoPlayerViewHardwareAdvanced.class.getSimpleName();

	/**
	 * Message id of the progress poll that mPlayHandler reposts to itself.
	 */
	private static final int MSG_PROGRESS = 1;
	/**
	 * Milliseconds to wait before seek-completion events fire when mHardwareSeekingProtection is
	 * on. mIsSeekRequested stays true during this window, so seek() rejects any new request until
	 * it ends.
	 */
	private static final int MULTIPLE_SEEKS_PROTECTION_DELAY = 3000;

	/**
	 * Session lifecycle. INITIALIZED and STOPPED allow a fresh play without stopping first.
	 * MAIN_PLAY_LIST_OBTAINED follows a successful variant load, and WAITING_FOR_START follows
	 * HlsClient.start. PLAYING is set on the first successful enqueue. processBuffer only accepts
	 * buffers in the last two states.
	 */
	private enum ServerState
	{
		IS_INITIALIZED,
		IS_STOPPED,
		IS_MAIN_PLAY_LIST_OBTAINED,
		IS_WAITING_FOR_START,
		IS_PLAYING,
	}
	/**
	 * REQUESTED is set right after the switch timer is scheduled. The timer sets PROCESSED when it
	 * issues doSwitchBitrate. The next processBuffer consumes PROCESSED, passes formatChange to
	 * the codec and resets the state to NO_SWITCH.
	 */
	private enum BitrateSwitchState
	{
		NO_SWITCH,
		SWITCH_REQUESTED,
		SWITCH_PROCESSED,
	}

	private IPlayerCodecHelper mPlayerCodecHelper;

	private SurfaceHolder mVideoSurfaceHolder;

	private HlsClient mHlsClient;
	private BandwidthManager mBandwidthManager;

	private boolean mPaused = false;
	private boolean mMediaPlayerCreated = false;
	private boolean mMediaPlaybackStarted = false;

	private int mWidth = 0;
	private int mHeight = 0;
	private int mVideoFrameRate = 0;
	private boolean mPendingPlay = false;
	private boolean mQuit = false;

	private VariantItem[] mAvailableBandwidths;
	/**
	 * Cap handed to BitrateSelector when it is created. setMaxBitrate also forwards it to a
	 * selector that already exists.
	 */
	private int mMaxBitrate = 8000000;
	private int mInitialBitrateSelection = 1;
	/**
	 * Count of enqueued segments, capped at 10. It is reset by each new play and by every seek.
	 */
	private int mSamplesInCache = 0;
	private ServerState mServerState = ServerState.IS_INITIALIZED;
	private SeekResult mLastSeekOperation = null;
	/**
	 * Integer.MIN_VALUE means no seek is pending. Any other value is a position in seconds that
	 * the switch timer in processBuffer will execute.
	 */
	private int mDelayedSeekPos = Integer.MIN_VALUE;
	private int mLastReportedPosition;
	private BitrateSelector mBitrateSelector = null;
	private BitrateSwitchState mBitrateSwitchState = BitrateSwitchState.NO_SWITCH;
	private int mMaxScreenWidth = 0;
	private int mMaxScreenHeight = 0;
	private int mScreenDensity = 0;
	private boolean mAudioMode = false;
	/**
	 * Start position passed to HlsClient.start. resetPosition seeks back to it after an invalid
	 * seek when it is not -1.
	 */
	private int mStartPosition = -1;
	private int mPositionInDVR = 0;
	private Date mPositionAsDate = null;
	private int mInitialLiveTime = -1;
	private Date mInitialLiveDate = null;
	private boolean mIsLoading = false;
	private boolean mManualBitrateSwitching = false;
	private boolean mFinished = false;
	private boolean mWasPausedBeforeSeeking = false;
	/**
	 * -1 means no switch is being tracked. Otherwise it holds the bitrate before a switch, and the
	 * progress handler fires event 8 once the current bitrate differs from it.
	 */
	private long mBitrateBeforeSwitch = -1;
	/**
	 * Codec timestamp of the stream start, learned lazily in getCurrentStreamPositionMS. 0 means
	 * unknown: seek() then defers, and the switch timer spin-waits until it becomes known.
	 */
	private long mSegmentTSoffset = 0;
	private long mInitialTSFix = -1;
	private boolean mForceFormatChange = false;
	private boolean mForceOMXdecoding = false;
	private boolean mHardwareSeekingProtection = false;
	private boolean mIsSeekRequested = false;
	private boolean mAnalyticsForceResume = false;
	private SegmentTimer mSegmentTimer;
	private int mNetsessionMode;
	private int mAkamaiStartingBitrate = 300_000;

	/**
	 * Guards mIsLoading and the delayed-request fields, so that play or stop calls made during
	 * loading are recorded instead of run.
	 */
	private Object mLockObj = new Object();
	/**
	 * Latest play request received while loading. processBuffer replays it once playback starts.
	 */
	private String mDelayedUrl = null;
	private boolean mDelayedAudioOnly = false;
	private int mDelayedPosition = 0;
	private boolean mDelayedStop = false;

	/**
	 * True during the internal restart after a codec error. It suppresses events 9, 3 and 2 so
	 * listeners see no extra load/start/stop. It is cleared when playback starts or any error is
	 * reported.
	 */
	private boolean mOMXfallback = false;

	private boolean isAudioOnly;
	private int startPositionInSeconds;

	/**
	 * Posted to mPlayHandler once surface dimensions are known. mQuit keeps a view that has been
	 * detached from starting playback.
	 */
	private Runnable mPlayTask = new Runnable() 
	{
		public void run() 
		{
			if (mQuit)
				return;
			
			LogManager.log(TAG, "Playing!!!");
			playInternal(mWidth, mHeight, mMediaResource.getResourceUrl());
		}
	};

	/**
	 * Posted from onVideoPropertiesChange so that setFixedSize runs on mPlayHandler's thread with
	 * the decoded video size.
	 */
	private Runnable mVideoSize = new Runnable() 
	{
        public void run() 
        {
           if (mQuit)
               return;
           
           LogManager.log(TAG, "setting Video size!!!");
           LogManager.log(TAG, "Setting size of the video surface");
           mVideoSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);       
        }
    };
    
	/**
	 * Progress poll. Positions are reported only while playback has started. Live streams record
	 * the initial live time and fire on every tick unless seeking, while VOD fires only when the
	 * whole-second position changes. The poll reposts itself only while mMediaPlaybackStarted is
	 * true, so stop() ends the loop. Bitrate-change detection rides on the same tick.
	 */
	private Handler mPlayHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case MSG_PROGRESS:
				if (mMediaPlaybackStarted) 
				{
					if (isLive()) 
					{
						setInitialLiveTime();
						if (!isSeeking()) 
							fireEvent(0);
					} 
					else 
					{
						if (mLastReportedPosition != getCurrentStreamPosition()) 
						{
							mLastReportedPosition = getCurrentStreamPosition();
							fireEvent(0);
						}
					}

					sendMessageDelayed(obtainMessage(MSG_PROGRESS), 500);
				}

				if ((mBitrateBeforeSwitch != -1) && (mBitrateBeforeSwitch != getCurrentBitrate())) 
				{
					mBitrateBeforeSwitch = -1;
					fireEvent(8);
				}

				break;
			}
		}
	};

	public VideoPlayerViewHardwareAdvanced(Context context, LicenseManager licManager) 
	{
		super(context, licManager);
	}

	/**
	 * Resets seek and pause flags, registers the view as its own surface callback and builds the
	 * codec helper. It creates the HLS client with this view as its buffer processor and starts
	 * the segment timer. It also records the display size and density that
	 * isBitrateResolutionSupported uses later.
	 */
	protected void initialize(Context context) 
	{
		super.initialize(context);
		mLastSeekOperation = null;
		mPaused = false;
		mMediaPlaybackStarted = false;
		mAudioMode = false;
		mWasPausedBeforeSeeking = false;
		mIsSeekRequested = false;
		mVideoSurfaceHolder = getHolder();
		mVideoSurfaceHolder.addCallback(this);
		mPlayerCodecHelper = initCodecHelper();

		mLicenseManager = new LicenseManager(context);

		mBandwidthManager = new BandwidthManager();
		mHlsClient = new HlsClient(this);
		mSegmentTimer = new SegmentTimer(this);
		mSegmentTimer.start("");
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {
			Display display = windowManager.getDefaultDisplay();
			if (display != null)
			{
				mMaxScreenWidth = display.getWidth();
				mMaxScreenHeight = display.getHeight();
				// Get DisplayMetrics to know about screen density
				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				mScreenDensity = metrics.densityDpi;
				
			}
			LogManager.log(TAG, "Display dimensions " + mMaxScreenWidth + "x" + mMaxScreenHeight);
		}
	}

	/**
	 * Event callbacks and the native engine are set up before the properties listener is
	 * registered on the new helper.
	 */
	private IPlayerCodecHelper initCodecHelper()
	{
		// Create codec helper, initialize and set properties
        IPlayerCodecHelper codecHelper = createCodecHelper();
        codecHelper.initEventCallbacks();
        codecHelper.initNativeEngine();
        codecHelper.setOnStreamPropertiesChange(this);

        // Set current mute state to just created codec helper
        MuteHelper.setCurrentMuteState(this);

        return codecHelper;
	}

	private IPlayerCodecHelper createCodecHelper()
	{
		IPlayerCodecHelper codecHelper;

		// MediaCodec is used on 4.1 and above; older releases fall back to the native OMX helper.
		if (Utils.isAndroid41_orAbove())
		{
			Log.d(TAG, "Using MediaCodec HW Adv decoding module");
			codecHelper = new MediaCodecHelper();
		}
		else
		{
			Log.d(TAG, "Using OMX HW Adv decoding module");
			codecHelper = new NativeMediaPlayerHelper();
		}

		// Return newly created codec helper
        return codecHelper;
	}

	/**
	 * Shuts down the current helper only if its library is loaded, then replaces it with a
	 * NativeMediaPlayerHelper. The new helper is initialized only when its own library loads, so
	 * callers re-check isLibraryLoaded afterwards.
	 */
	private void setOMXDecodingEngine()
	{
		Log.d(TAG, "Forcing OMX HW Adv decoding module");
		if (mPlayerCodecHelper != null && mPlayerCodecHelper.isLibraryLoaded())
		{
			mPlayerCodecHelper.shutdownNativeMediaEngine();
			mPlayerCodecHelper.close();
		}
		mPlayerCodecHelper = new NativeMediaPlayerHelper();
		if (mPlayerCodecHelper.isLibraryLoaded())
		{
			mPlayerCodecHelper.initEventCallbacks();
			mPlayerCodecHelper.initNativeEngine();
			mPlayerCodecHelper.setOnStreamPropertiesChange(this);
		}
	}

	/**
	 * Keeps the resource and start position so onError can restart the same media on the fallback
	 * decoder.
	 */
	public void play(MediaResource resource, int startPositionInSeconds)
	{
		super.play(resource, startPositionInSeconds);
		this.isAudioOnly = false;
		this.mMediaResource = resource;
		this.startPositionInSeconds = startPositionInSeconds;

		playInternalUrl(mMediaResource.getResourceUrl(), this.isAudioOnly, this.startPositionInSeconds);
	}

	public void playAudio(MediaResource resource, int startPositionInSeconds)
	{
		super.playAudio(resource, startPositionInSeconds);

		this.isAudioOnly = true;
		this.mMediaResource = resource;
		this.startPositionInSeconds = startPositionInSeconds;

		playInternalUrl(mMediaResource.getResourceUrl(), this.isAudioOnly, this.startPositionInSeconds);
	}

	public void playInternalUrl(String url, boolean audioOnly, int startPositionInSeconds)
	{
		// Base-class gate; when it refuses, nothing is reset or started.
		if (!shouldAllowPlayback())
		{
			return;
		}

        playStandardURL(url, audioOnly, startPositionInSeconds);
	}

	/**
	 * Runs under mLockObj. If a load is in flight, the request is only recorded, and processBuffer
	 * replays it after the first buffer is enqueued. Otherwise any active session is torn down and
	 * all per-session state is reset before loading starts.
	 */
	public void playStandardURL(String url, boolean audioOnly, int startPositionInSeconds)
	{
		synchronized (mLockObj)
		{
			LogManager.log(TAG, "Android SDK 9.3.0. URL: " + url);
			if (mIsLoading)
			{
				Log.d(TAG, "Media is loading: delaying playback");
				this.delayedPlayback(url, audioOnly, startPositionInSeconds);
				return;
			}

			mDelayedUrl = null;
			// stop(true) releases the HLS client and player without firing stop events, unlike the
			// public stop().
			if ((mServerState != ServerState.IS_INITIALIZED) && (mServerState != ServerState.IS_STOPPED))
			{
				LogManager.log(TAG, "playInternalUrl: Invalid service state: " + mServerState);
				stop(true);
			}

			mIsLoading = true;
			mFinished = false;
			mPaused = false;
			mAudioMode = audioOnly;
			mLastHttpErrorCode = 0;
			mLastErrorCode = 0;
			mInitialLiveTime = -1;
			mInitialLiveDate = null;
			mMediaPlaybackStarted = false;
			mSamplesInCache = 0;
			mVideoWidth = 0;
			mVideoHeight = 0;
			mVideoFrameRate = 0;
			mLastReportedPosition = -1;
			mLastReportedBandwidth = 0;
			mWasPausedBeforeSeeking = false;
			mDelayedSeekPos = Integer.MIN_VALUE;
			mStartPosition = startPositionInSeconds;
			mInitialTSFix = -1;
			mSegmentTSoffset = 0;

			// Forced OMX applies only to video, and only when the helper is not already the native
			// one.
			if (mForceOMXdecoding && !mAudioMode && !(mPlayerCodecHelper instanceof NativeMediaPlayerHelper))
				setOMXDecodingEngine();

			// A false return from event 14 means a listener vetoed the load. resume() later clears
			// the flag and calls requestPlaybackStart itself.
			mLoadWasInterruptedByPlugin = !fireEvent(14);

			if (mLoadWasInterruptedByPlugin == false)
			{
				requestPlaybackStart();
			}

			mResumingAfterActivityResume = false;

		}
	}

	/**
	 * Resets bandwidth history and loads server parameters. Playback needs nonzero surface
	 * dimensions unless in audio mode. Otherwise mPendingPlay is set and surfaceChanged posts
	 * mPlayTask. Both methods synchronize on this, so exactly one of them posts the task.
	 */
	private void requestPlaybackStart()
	{
		mBandwidthManager.reset();
		if (!mOMXfallback)
			fireEvent(9);

		loadServerParameters();

		synchronized (this) 
		{
			if (((mWidth != 0) && (mHeight != 0)) || mAudioMode)
			{
				mPendingPlay = false;
				mPlayHandler.postDelayed(mPlayTask, 50);
			} 
			else 
			{
				mPendingPlay = true;
			}
		}
	}

	/**
	 * Attaches the surface, creates the native player and launches the playlist loader. Creation
	 * failure or an exception fires event 4 and clears mIsLoading and mOMXfallback, so later play
	 * calls are not delayed.
	 */
	private void playInternal(int width, int height, String url)
	{
		LogManager.log(TAG, "playInternal");

		try 
		{
			if (mPlayerCodecHelper.isLibraryLoaded()) 
			{
				// Set the surface before creating player if not in audio mode
				if (!mAudioMode)
				{
					Surface surface = mVideoSurfaceHolder.getSurface();
					if (surface != null)
						mPlayerCodecHelper.setSurface(surface);
				}

				mMediaPlayerCreated = mPlayerCodecHelper.createStreamingMediaPlayer();
				if (!mMediaPlayerCreated)
				{
					LogManager.error(TAG, "Error while creating the native media player");
					fireEvent(4);
					mIsLoading = false;
					mOMXfallback = false;
					return;
				}

				// Start playing. The rest will continue when the master playlist is obtained
				new MainPlaylistLoader(this).execute(url);
			}
		} 
		catch (Exception e) 
		{
			LogManager.error(TAG, "Error while creating the native media player: " + e.getMessage());
			fireEvent(4);
			mIsLoading = false;
			mOMXfallback = false;
		}
	}

	/**
	 * Runs loadMainPlaylist off the main thread; onPostExecute adds nothing beyond the default.
	 */
	private class MainPlaylistLoader extends AsyncTask<String, Void, String> 
	{
        private VideoPlayerViewHardwareAdvanced mHardwareAdv;

        public MainPlaylistLoader(VideoPlayerViewHardwareAdvanced playerView) 
        {
            mHardwareAdv = playerView;
        }

        @Override
        protected String doInBackground(String... urls) 
        {
        	String masterUrl = urls[0];
        	mHardwareAdv.loadMainPlaylist(masterUrl);
        	return masterUrl;
        }

        @Override
        protected void onPostExecute(String result) 
        {
			super.onPostExecute(result);
		}
    }

    /**
     * Runs on the AsyncTask thread. A null or empty variant list, or a negative starting index,
     * stops the session with event 4 unless it already finished, and clears mIsLoading. On success
     * it builds the selector, enters WAITING_FOR_START and starts HlsClient, which then feeds
     * processBuffer.
     */
    private void loadMainPlaylist(String url)
	{
        LogManager.log(TAG, "Loading the master playlist");
        mAvailableBandwidths = mHlsClient.loadMainPlaylist(url);
        if (mAvailableBandwidths != null) {
            for (VariantItem variant : mAvailableBandwidths)
                LogManager.log(TAG, "Bitrate: " + variant.getBitrate());
        }

        if ((mAvailableBandwidths == null) || (mAvailableBandwidths.length == 0)) {
            LogManager.error(TAG, "There was an error while trying to load the master playlists or the playlist was empty");
            if (!mFinished) {
                mServerState = ServerState.IS_STOPPED;
                fireEvent(4);
            }

            mIsLoading = false;
            return;
        }

        mServerState = ServerState.IS_MAIN_PLAY_LIST_OBTAINED;
        mBitrateSelector =
                new BitrateSelector(mHlsClient, mAvailableBandwidths, mMaxBitrate, mInitialBitrateSelection, mAkamaiStartingBitrate);
        mBitrateSelector.setManualBitrateSwitching(mManualBitrateSwitching);
        int startingBitrate = mBitrateSelector.getStartingBitrate();
        if (startingBitrate < 0)
		{
			LogManager.error(TAG, "There was an error while trying to set the starting bitrate");
			if (!mFinished)
			{
				mServerState = ServerState.IS_STOPPED;
				fireEvent(4);
			}

			mIsLoading = false;
			return;
		}

        LogManager.log(TAG, "Starting playing bitrate: " + startingBitrate);
        mServerState = ServerState.IS_WAITING_FOR_START;
        mHlsClient.start(startingBitrate, -1, -1, mStartPosition, true);
    }

	/**
	 * Besides pausing the codec, this drops any pending or in-flight seek bookkeeping.
	 */
	public void pause()
	{
		mPaused = true;
		if (mPlayerCodecHelper != null && mPlayerCodecHelper.isLibraryLoaded())
			mPlayerCodecHelper.setPlayingPauseState(false);

		mDelayedSeekPos = Integer.MIN_VALUE;
        mLastSeekOperation = null;
        mIsSeekRequested = false;

		fireEvent(16);
	}

	/**
	 * If a plugin vetoed the load, resume starts loading instead of unpausing.
	 */
	public void resume()
	{
		if(mLoadWasInterruptedByPlugin)
		{
			LogManager.log(TAG, "Calling resume after plugin paused load request. Intializing playback...");
			mLoadWasInterruptedByPlugin = false;
			requestPlaybackStart();
			return;
		}

		mPaused = false;
		if (mPlayerCodecHelper != null && mPlayerCodecHelper.isLibraryLoaded())
			mPlayerCodecHelper.setPlayingPauseState(true);

		fireEvent(15);
	}

	/**
	 * While loading, only mDelayedStop is set and processBuffer performs the stop later. Calling
	 * it on a session that is already stopped does nothing. Event 2 is skipped during the OMX
	 * fallback restart.
	 */
	public void stop()
	{
		synchronized (mLockObj)
		{
			if (mIsLoading)
			{
				Log.d(TAG, "Media is loading: delaying stop");
				this.delayedStop();
				return;
			}
			if (mServerState == ServerState.IS_STOPPED)
				return;

			mFinished = true;
			mServerState = ServerState.IS_STOPPED;
			stop(true);

			mDelayedSeekPos = Integer.MIN_VALUE;
			mLastSeekOperation = null;
			mIsSeekRequested = false;
			mServerState = ServerState.IS_STOPPED;

			if (mDebuggingActive)
				postDebugData();
			if (! mOMXfallback)
				fireEvent(2);
		}
	}

	/**
	 * Stops downloads always. The codec is paused and released only when release is true and its
	 * library is loaded.
	 */
	private void stop(boolean release) 
	{
		LogManager.log(TAG, "Stopping player (" + release + ")");

		mHlsClient.stop(release);
		if (release && mPlayerCodecHelper != null && mPlayerCodecHelper.isLibraryLoaded())
		{
			mPlayerCodecHelper.setPlayingPauseState(false);
			mPlayerCodecHelper.releasePlayer();
		}

		mMediaPlaybackStarted = false;
	}

	/**
	 * Records the new size. If a play was waiting for dimensions, it is posted now with a 200 ms
	 * delay.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		LogManager.log(TAG, "surfaceChanged format=" + format + ", width=" + width + ", height=" + height);

		synchronized (this) 
		{
			if ((mWidth != width) || (mHeight != height)) 
			{
				mWidth = width;
				mHeight = height;
			}

			if (mPendingPlay) 
			{
				mPendingPlay = false;
				mPlayHandler.postDelayed(mPlayTask, 200);
			}
		}
	}

	/**
	 * The codec gets the new surface only in video mode and only if its library is loaded.
	 */
	public void surfaceCreated(SurfaceHolder holder) 
	{
		// If in audio mode, do not set any surface to the codec helper
		if (!mAudioMode) {
			// Check if there is a codec helper that has its library loaded
			if ((mPlayerCodecHelper != null) && (mPlayerCodecHelper.isLibraryLoaded()))
				mPlayerCodecHelper.setSurface(holder.getSurface());
			else
				LogManager.log(TAG, "Surface could not be set. Native Media player not created");
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		Log.v(TAG, "surfaceDestroyed");
	}

	/**
	 * HlsClient calls this for each downloaded segment, holding mLock, which is shared with
	 * seekInternal and the switch timer. Returning false rejects the buffer (no helper, or a state
	 * other than PLAYING or WAITING_FOR_START). It consumes pending seek and switch markers,
	 * enqueues data, fires events, starts playback on the first good buffer and measures
	 * bandwidth. A timer may be scheduled for a bitrate switch or a deferred seek.
	 */
	public boolean processBuffer(final String url, final byte[] buffer, int playlistId, boolean discontinuity, boolean lateDiscontinuity, int bandwidth, int segmentNumber, final boolean needsBitrateDecision) 
	{
		mLock.lock();

		try
		{
			Log.d(TAG, "processBuffer start: " + url);
			// The helper is null after detach or destroy; a recorded delayed stop is carried out
			// here.
			if (mPlayerCodecHelper == null) 
			{
				LogManager.log(TAG, "Process Buffer returning. mNativeMediaPlayer is null");
				if (mDelayedStop)
				{
					mIsLoading = false;
					stop();
					mDelayedStop = false;
				}
				return false;
			}

			if ((mServerState != ServerState.IS_PLAYING) && (mServerState != ServerState.IS_WAITING_FOR_START))
			{
				LogManager.log(TAG, "Process Buffer returning. State: " + mServerState);
				return false;
			}

			boolean notBitrateChangeReqResult = !needsBitrateDecision;
			boolean enqueueOk = true;

			// A segment that needs a bitrate decision flushes queued MediaCodec data and restarts
			// output unless paused.
			if (needsBitrateDecision && mPlayerCodecHelper instanceof MediaCodecHelper)
			{
				mPlayerCodecHelper.clearBuffer();
				if (!mPaused)
					mPlayerCodecHelper.setPlayingPauseState(true);
			}

			// This part is to mark the possible discontinuity
			boolean seekRequestProcessed = false;
			int seekRequestOffset = 0;
			// The first buffer after a seek carries the seek result: playback resumes and the
			// offset is consumed for event 11.
			if (mLastSeekOperation != null)
			{
				seekRequestProcessed = true;
				if (!mPaused)
					mPlayerCodecHelper.setPlayingPauseState(true);
				seekRequestOffset = mLastSeekOperation.Offset;
				mLastSeekOperation = null;
			}

			boolean bitrateSwitchRequestProcessed = (getBitrateSwitchState() == BitrateSwitchState.SWITCH_PROCESSED);
			if (bitrateSwitchRequestProcessed)
				setBitrateSwitchState(BitrateSwitchState.NO_SWITCH);

			// A seek marks a discontinuity unless the same buffer also ends a bitrate switch, and
			// lateDiscontinuity always marks one. Example: a plain seek with mForceFormatChange
			// off gives markDiscontinuity=true and formatChange=false; a finished switch gives
			// formatChange=true.
			boolean markDiscontinuity = seekRequestProcessed && !bitrateSwitchRequestProcessed;
			if (lateDiscontinuity)
				markDiscontinuity = true;
			boolean formatChange = (markDiscontinuity && mForceFormatChange) ? true : bitrateSwitchRequestProcessed;

			// Both flags equal !needsBitrateDecision here, so a segment is dropped only while a
			// seek is pending and no bitrate decision is needed. It is still counted and still
			// reported through events.
			if (notBitrateChangeReqResult && mIsSeekRequested && !needsBitrateDecision)
			{
				LogManager.log(TAG, "Enqueue buffer: ignoring segment while seek is requested");
			}
			else
			{
				enqueueOk = mPlayerCodecHelper.enqueueBuffer(url, buffer, markDiscontinuity, formatChange, playlistId,
						discontinuity, bandwidth, segmentNumber);
			}

			// The cache is 10 samples long for the moment
			if (mSamplesInCache < 10)
				mSamplesInCache++;

			// This part is to notify
			if (seekRequestProcessed)
			{
				fireEvent(6);

				// Completion events fire immediately, or after MULTIPLE_SEEKS_PROTECTION_DELAY on
				// a separate thread that also clears mIsSeekRequested.
				if (!mHardwareSeekingProtection)
				{
					fireExtendedEvent(11, seekRequestOffset, 0);
					fireExtendedEvent(1, url, buffer);
					mIsSeekRequested = false;
				}
				else
				{
					final int offset = seekRequestOffset;
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(MULTIPLE_SEEKS_PROTECTION_DELAY);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							mIsSeekRequested = false;
							fireExtendedEvent(11, offset, 0);
							fireExtendedEvent(1, url, buffer);
						}
					}).start();
				}

				// seek() resumed a paused player to run; the paused state is restored now that the
				// seek landed.
				if (mWasPausedBeforeSeeking)
				{
					mWasPausedBeforeSeeking = false;
					pause();
				}
			}
			else
			{
				fireExtendedEvent(1, url, buffer);
			}

			// The first successful enqueue in WAITING_FOR_START starts playback and clears
			// mIsLoading under mLockObj. A queued play or stop is then replayed and the method
			// returns true early, which skips the progress poll and the bandwidth measurement.
			if (enqueueOk)
			{
				if (mServerState == ServerState.IS_WAITING_FOR_START)
				{
					LogManager.log(TAG, "Starting playback");
					mPlayerCodecHelper.setPlayingPauseState(true);
					mServerState = ServerState.IS_PLAYING;
					// Post progress updates processing notification
					mMediaPlaybackStarted = true;
					if (!mOMXfallback)
						fireEvent(3);
					mOMXfallback = false;
					synchronized (mLockObj)
					{
						mIsLoading = false;

						if (mDelayedUrl != null)
						{
							playInternalUrl(mDelayedUrl, mDelayedAudioOnly, mDelayedPosition);
							return true;
						}
						if (mDelayedStop)
						{
							mDelayedStop = false;
							stop();
							return true;
						}
					}

					Message m = mPlayHandler.obtainMessage(MSG_PROGRESS);
					mPlayHandler.sendMessage(m);
				}
			}

			// Client bandwidth is scaled by 1000 before being averaged by the BandwidthManager.
			int bitrate = mHlsClient.getClientBandwidth() * 1000;
			Log.d(TAG, "processBuffer: Current bandwidth: " + bitrate);

			mBandwidthManager.addMeasurement(bitrate);
			mLastReportedBandwidth = mBandwidthManager.getEstimatedBandwidth();
			// The best-fitting variant index is reported alongside the estimate through extended
			// event 10.
			int pos = calculateBestBitrate(mLastReportedBandwidth);
			fireExtendedEvent(10, mLastReportedBandwidth, pos);

			final boolean bitrateSwitchNeeded = mBitrateSelector.isBitrateSwitchNeeded(url, bitrate);
			LogManager.log(TAG, "Bitrate switch needed: " + bitrateSwitchNeeded);
			// After 200 ms the timer takes mLock and polls every 20 ms until mSegmentTSoffset is
			// known or playback finishes. processBuffer and seekInternal wait for the lock
			// meanwhile. A switch takes priority and carries any pending seek position; otherwise
			// the pending seek runs through seekInternal.
			if (bitrateSwitchNeeded || (mDelayedSeekPos != Integer.MIN_VALUE))
			{
				final Timer switchTimer = new Timer();
				switchTimer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						try
						{
							mLock.lock();

							// Wait until TSoffset is known for switch operation to work
							while ((mSegmentTSoffset == 0) && (!mFinished))
							{
								try
								{
									Thread.currentThread();
									Thread.sleep(20);
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}

							if (bitrateSwitchNeeded)
							{
								setBitrateSwitchState(BitrateSwitchState.SWITCH_PROCESSED);
								if (mDelayedSeekPos != Integer.MIN_VALUE)
								{
									LogManager.log(TAG, "Doing bitrate switch with position (" + mDelayedSeekPos + "): " + url);
									mBitrateSelector.doSwitchBitrate(url, mDelayedSeekPos);
								}
								else
								{
									LogManager.log(TAG, "Doing bitrate switch: " + url);
									mBitrateSelector.doSwitchBitrate(url, -1);
								}
							}
							else if (mDelayedSeekPos != Integer.MIN_VALUE)
							{
								// There is a seek operation pending
								LogManager.log(TAG, "Doing async seek");
								seekInternal(mDelayedSeekPos);
							}
						}
						finally
						{
							mLock.unlock();
							switchTimer.cancel();
						}
					}
				}, 200);


				// The state is set after scheduling, relying on the 200 ms timer delay to order it
				// before SWITCH_PROCESSED.
				if (bitrateSwitchNeeded)
				{
					mBitrateBeforeSwitch = getCurrentBitrate();
					setBitrateSwitchState(BitrateSwitchState.SWITCH_REQUESTED);
				}
				LogManager.log(TAG, "Process Buffer returning. Bitrate: " + bitrateSwitchNeeded);
			}
			else
			{
				return enqueueOk;
			}

			// Returns false when a switch was scheduled and true when only a deferred seek was.
			notBitrateChangeReqResult = ! bitrateSwitchNeeded;

			return notBitrateChangeReqResult;
		}
		finally
		{
			mLock.unlock();
		}

	}

	/**
	 * Reentrant because the switch timer holds it while calling seekInternal, which locks it
	 * again.
	 */
	private final Lock mLock = new ReentrantLock();

	public int getBuffersInQueue()
	{
		if (mPlayerCodecHelper != null)
			return mPlayerCodecHelper.getBufferInQueue();
		
		return 0;
	}

    /**
     * Calls Surface.release through reflection; any failure is only printed.
     */
    private void releaseSurface() {
        if (mVideoSurfaceHolder != null) {
            Surface surface = mVideoSurfaceHolder.getSurface();
            if (surface != null) {
                try {
                    Method release = surface.getClass().getDeclaredMethod("release");
                    release.invoke(surface);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

    }

	/**
	 * mQuit stops posted tasks from starting playback. The engine is shut down under mLockObj and
	 * the helper nulled, so later processBuffer calls return false.
	 */
	protected void onDetachedFromWindow() 
	{
		LogManager.log(TAG, "View Detached");
		mQuit = true;
		stop();

		if (mPlayerCodecHelper != null && mPlayerCodecHelper.isLibraryLoaded())
		{
			synchronized (mLockObj)
			{
				mPlayerCodecHelper.shutdownNativeMediaEngine();
				mPlayerCodecHelper.close();
				mPlayerCodecHelper = null;
			}
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Flushes the codec, resets the sample count and asks HlsClient for the target segment. A null
	 * result clears all seek state and calls resetPosition, which goes through seek() again. That
	 * call is accepted because mIsSeekRequested and mLastSeekOperation are cleared first.
	 */
	private void seekInternal(int newPositionInSeconds)
	{
		try
		{
			mLock.lock();

			if (mPlayerCodecHelper != null)
				mPlayerCodecHelper.clearBuffer();
			mSamplesInCache = 0;

			mLastSeekOperation = mHlsClient.seekTo(newPositionInSeconds);

			if (mLastSeekOperation == null)
			{
				LogManager.log(TAG, "seekInternal(" + newPositionInSeconds + ") operation not valid");
				mIsSeekRequested = false;
				mLastSeekOperation = null;
				mDelayedSeekPos = Integer.MIN_VALUE;
				resetPosition();
			}
			else
			{
				LogManager.log(TAG, "Seek result. Offset: " + mLastSeekOperation.Offset + ". Url: " + mLastSeekOperation.SegmentUrl);
				mDelayedSeekPos = Integer.MIN_VALUE;
			}
		}
		finally
		{
			mLock.unlock();
		}
	}

	/**
	 * Recovery target: the live edge for live streams, otherwise mStartPosition, or 0 when that is
	 * -1.
	 */
	private void resetPosition() {
		if(isLive()) {
			Log.e(TAG, "Invoking seekToLive() after invalid seekTo()");
			seekToLive();
		} else {
			if (mStartPosition != -1) {
				Log.e(TAG, "Invoking seek(mStartPosition) after invalid seekTo(), mStartPosition is " + mStartPosition);
				seek(mStartPosition);
			} else {
				Log.e(TAG, "Invoking seek(0) after invalid seekTo()");
				seek(0);
			}
		}
	}

	/**
	 * Millisecond seeks are not supported by this player and only log an error.
	 */
	public void seek(long position)
	{
		LogManager.error(TAG, "option not available for this player mode");
	}



	/**
	 * Rejected while a previous seek is pending or without a loaded engine. It is deferred into
	 * mDelayedSeekPos while a switch is processed, during loading, or before mSegmentTSoffset is
	 * known; the next processBuffer timer runs it. Otherwise a paused player is resumed and
	 * remembered, and seekInternal runs on a new thread.
	 */
	public void seek(final int newPositionInSeconds)
	{
		String message = "Seek operation received: " + newPositionInSeconds;
		LogManager.log(TAG, message);

		if (mLastSeekOperation != null || mIsSeekRequested)
		{
			LogManager.log(TAG, "Seek operation ignored: processing a previous seek");
			return;
		}

		if (mPlayerCodecHelper == null || !mPlayerCodecHelper.isLibraryLoaded())
			return;

		if (this.mSegmentTSoffset != 0)
			mPlayerCodecHelper.setPlayingPauseState(false);

		mIsSeekRequested = true;
		fireEvent(19);
		if ((getBitrateSwitchState() == BitrateSwitchState.SWITCH_PROCESSED) || mIsLoading || this.mSegmentTSoffset == 0)
		{
			LogManager.log(TAG, "Delaying the seek: " + newPositionInSeconds + ", state=" + getBitrateSwitchState() + ", mIsLoading=" + mIsLoading + ", mSegmentTSoffset=" + this.mSegmentTSoffset);
			mDelayedSeekPos = newPositionInSeconds;
			fireEvent(5);

			return;
		}

		if (isPaused())
		{
			mWasPausedBeforeSeeking = true;
			this.resume();
		}

		LogManager.log(TAG, "Doing the seek: " + newPositionInSeconds);

		Thread seekThread = new Thread(new Runnable()
		{
			int position = newPositionInSeconds;
			public void run()
			{
				fireEvent(5);
				seekInternal(position);
			}
		});
		seekThread.start();
	}

	/**
	 * The DVR length in seconds is the live-edge position.
	 */
	@Override
	public void seekToLive()
	{
		if (isLive())
		{
			int seekInSeconds = (int) getDVRLength();
			seek(seekInSeconds);
		}
	}

	public int getNetsessionMode()
	{
		return mNetsessionMode;
	}

	public long getBytesLoaded() {
		return mHlsClient.getNumberOfBytesDownloaded();
	}

	public void switchAudioTrack(int index)
	{
	}

	public void switchBitrateUp()
	{
		if (mBitrateSelector != null)
			mBitrateSelector.switchBitrateUp();
	}

	public void switchBitrateDown() 
	{
		if (mBitrateSelector != null)
			mBitrateSelector.switchBitrateDown();
	}

	public void setMaxBitrate(int bitrate) 
	{
		if (mBitrateSelector != null)
			mBitrateSelector.setMaxBitrate(bitrate);

		mMaxBitrate = bitrate;
	}

	public void setBitrateToPlay(int index) 
	{
		if ((mAvailableBandwidths == null) || (mBitrateSelector == null))
			return;

		for (VariantItem temp : mAvailableBandwidths) 
			Log.d(TAG, "Bitrate:" + temp);

		mBitrateSelector.setBitrateToPlay(index);
	}

	public int getBitratesCount() 
	{
		int bitratesCount = 0;
		if (mAvailableBandwidths != null)
			bitratesCount = mAvailableBandwidths.length;

		return bitratesCount;
	}

	/**
	 * Returns 0 before the playlist is loaded.
	 */
	public int getBitrateByIndex(int index) 
	{
		int bitrate = 0;
		if (mAvailableBandwidths != null)
			bitrate = mAvailableBandwidths[index].getBitrate();

		return bitrate;
	}

	/**
	 * Returns the last index whose bitrate does not exceed the argument, or 0. Example: variants
	 * 300k, 800k, 1500k and 1,000,000 give index 1; 100,000 gives 0.
	 */
	public int getIndexByBitrate(int bitrate) 
	{
		int index = 0;
		if (mAvailableBandwidths == null)
			return index;

		for (int i = 0; i < mAvailableBandwidths.length; i++) 
		{
			if (bitrate >= mAvailableBandwidths[i].getBitrate())
				index = i;
		}
		return index;
	}

	/**
	 * Paused or not yet started both count as not playing.
	 */
	public boolean isPlaying() 
	{
		return (mMediaPlaybackStarted && !mPaused);
	}

	public boolean isPaused() 
	{
		return mPaused;
	}

	public boolean isFinished() 
	{
		return mFinished;
	}

	/**
	 * True from the seek request until its first buffer is processed, or longer if seek protection
	 * delays the clear.
	 */
	public boolean isSeeking() 
	{
		return ((mLastSeekOperation != null) || mIsSeekRequested);
	}

	public boolean isLive() 
	{
		if (mHlsClient != null)
			return mHlsClient.isLive();

		return false;
	}

	/**
	 * The cast happens before the division, so the -1 "not playing" value becomes 0 seconds.
	 */
	public int getCurrentStreamPosition() 
	{
		return (int) getCurrentStreamPositionMS() / 1000;
	}

	/**
	 * Refreshes the cached date via calculateDVRPosition before returning it.
	 */
	public Date getCurrentStreamPositionAsDate()
	{
		calculateDVRPosition();
		return mPositionAsDate;
	}

	public int getPositionInDVR() 
	{
		return calculateDVRPosition();
	}

	public long getDVRLength() 
	{
		return mHlsClient.getDVRLength();
	}

	/**
	 * Stops the segment timer, shuts down the engine under mLockObj and releases the surface.
	 */
	public void onDestroy() 
	{
		super.onDestroy();
		if (mSegmentTimer != null) mSegmentTimer.stop();
		if (mPlayerCodecHelper != null && mPlayerCodecHelper.isLibraryLoaded())
		{
			synchronized (mLockObj)
			{
				mPlayerCodecHelper.shutdownNativeMediaEngine();
				mPlayerCodecHelper.close();
				mPlayerCodecHelper = null;
			}
		}
		releaseSurface();
	}

	/**
	 * Each variant's bitrate is labelled Kbps as returned, with no conversion.
	 */
	public String getStreamsInfo() 
	{
		String result = "";
		if (mAvailableBandwidths != null) 
		{
			for (int i = 0; i < mAvailableBandwidths.length; i++) 
				result += "Bandwidth: " + mAvailableBandwidths[i].getBitrate() + " Kbps; ";
		}

		return result;
	}

	/**
	 * Live streams report 0 duration.
	 */
	public int getStreamDuration() 
	{
		if (isLive())
			return 0;

		return mHlsClient.getDuration();
	}

	/**
	 * -1 when no engine is loaded.
	 */
	public long getCurrentBitrate() 
	{
		if ((mPlayerCodecHelper != null) && mPlayerCodecHelper.isLibraryLoaded())
			return mPlayerCodecHelper.getBitrateOfLastSegmentPushed();

		return -1;
	}

	/**
	 * Mode 1 sizes the view to the decoded video; any other mode fills the parent. onMeasure
	 * applies the final sizing rules.
	 */
	public void setFullScreenMode(int fullScreenMode)
	{
		Log.i(TAG, "Calling setFullScreen: " + fullScreenMode);
		mFullscreenMode = fullScreenMode;

		if (fullScreenMode == 1) {
			ViewGroup.LayoutParams lParams = getLayoutParams();
			lParams.width = mVideoWidth;
			lParams.height = mVideoHeight;
			setLayoutParams(lParams);
		}
		else {
			ViewGroup.LayoutParams lParams = getLayoutParams();
			lParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			setLayoutParams(lParams);
		}

		fireEvent(12);
	}

	/**
	 * true maps to mode 3 and false to mode 1.
	 */
	public void setFullScreen(boolean fullScreen)
	{
		if (fullScreen)
			setFullScreenMode(3);
		else
			setFullScreenMode(1);
	}

	public int getFullScreenMode() 
	{
		return mFullscreenMode;
	}

	/**
	 * A result of 0 from the helper means the segment info was filled in; otherwise an empty
	 * string is returned.
	 */
	@Override
	public String getCurrentSegmentUrl()
	{
		PlayingSegmentInfo segmentInfo = new PlayingSegmentInfo();
		int result = mPlayerCodecHelper.getCurrentPosition(segmentInfo);
		if (result == 0)
		{
			return segmentInfo.path;
		}

		return "";
	}

	public float getFPS() {
		return mVideoFrameRate;
	}

	public void setHLSStartingAlgorithm(int algorithm) 
	{
		mInitialBitrateSelection = algorithm;
	}

	public void setManualSwitching(boolean manual) 
	{
		if (mBitrateSelector != null)
			mBitrateSelector.setManualBitrateSwitching(manual);

		mManualBitrateSwitching = manual;
	}

	/**
	 * Mode 2 letterboxes to the video aspect ratio. Example: video 1280x720 in a 1000x1000 space:
	 * 1280*1000 > 720*1000, so height becomes 1000*720/1280 = 562. Mode 1 uses the exact video
	 * size, and the surface buffer follows the measured size.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		Log.i(TAG,"VideoPlayerHardwareAdv - onMeasure. Width: "+widthMeasureSpec + " Height: "+heightMeasureSpec + " FullScreen: " + mFullscreenMode);

		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		Log.i(TAG,"VideoPlayerHardwareAdv - onMeasure 2. Width: "+width + " Height: "+height + " mVideoWidth: " + mVideoWidth+ " mVideoHeight: "+mVideoHeight);
		if (mFullscreenMode == 2) 
		{
			// Keep the video aspect ratio
			if (mVideoWidth > 0 && mVideoHeight > 0)
			{
				if ( mVideoWidth * height  > mVideoHeight * width ) 
				{
					height = width * mVideoHeight / mVideoWidth;
				} 
				else if ( mVideoWidth * height  < mVideoHeight * width ) 
				{
					width = height * mVideoWidth / mVideoHeight;
				}
			}
		} 
		else if (mFullscreenMode == 1) 
		{
			width = mVideoWidth;
			height = mVideoHeight;
		}

		setMeasuredDimension(width, height);
		mVideoSurfaceHolder.setFixedSize(width, height);
		Log.i(TAG,"onMeasure - Setting size: "+width+"x"+height);
	}

	/**
	 * Records the first positive live position and the wall-clock time once; a value of 0 or below
	 * is retried on the next tick.
	 */
	private void setInitialLiveTime() 
	{
		if (mInitialLiveTime <= 0) 
		{
			mInitialLiveTime = getCurrentStreamPosition();
			mInitialLiveDate = new Date();
			LogManager.log(TAG, "Time - Initial time position: " + mInitialLiveTime);
			LogManager.log(TAG, "Time - Initial time date: " + mInitialLiveDate);
		}
	}

	/**
	 * Returns the cached value unless playing. It maps the playing segment path and offset to a
	 * DVR position and dates it back from now. Example: DVR length 120 and position 90 give a date
	 * 30 s ago. A null mapping means the live edge. Changes fire event 0 unless seeking.
	 */
	private int calculateDVRPosition() 
	{
		if (!isPlaying()) 
			return mPositionInDVR;

		PlayingSegmentInfo segmentInfo = new PlayingSegmentInfo();
		if ((mPlayerCodecHelper != null) && mPlayerCodecHelper.isLibraryLoaded())
		{
			mPlayerCodecHelper.getCurrentPosition(segmentInfo);
		}
		PositionResult result = mHlsClient.getPosition(segmentInfo.path, segmentInfo.offset);
		int positionInDVR;
		Date date;
		if (result != null) 
		{
			positionInDVR = result.getPositionInDVR();
			date = new Date();
			date.setTime(date.getTime() - (mHlsClient.getDVRLength() - positionInDVR) * 1000);
		} 
		else 
		{
			positionInDVR = mHlsClient.getDVRLength();
			date = new Date();
		}

		if ((positionInDVR != mPositionInDVR) || (!Utils.equalDatesSecondLevel(date, mPositionAsDate))) 
		{
			mPositionInDVR = positionInDVR;
			mPositionAsDate = date;
			LogManager.log(TAG, "Position In DVR: " + mPositionInDVR + ", Date: " + mPositionAsDate);
			if (!isSeeking()) 
				fireEvent(0);
		}

		return mPositionInDVR;
	}

	/**
	 * Only a transition into SWITCH_REQUESTED notifies listeners.
	 */
	private void setBitrateSwitchState(BitrateSwitchState state) 
	{
		mBitrateSwitchState = state;
		if (state == BitrateSwitchState.SWITCH_REQUESTED)
			fireEvent(7);
	}

	private BitrateSwitchState getBitrateSwitchState() 
	{
		return mBitrateSwitchState;
	}

	/*
	 * Interface implementations
	 */
	public int onVideoPropertiesChange(int width, int height, int frameRate, int bps)
	{
		// Stores the decoded size and frame rate, posts the surface resize to the handler and
		// fires event 13.
		LogManager.log(TAG, "onVideoPropertiesChange java called!");
		// Store video properties used in screen
		mVideoWidth = width;
		mVideoHeight = height;
		mVideoFrameRate = frameRate;

		// Control screen size
		mPlayHandler.post(mVideoSize);

		// Fire audio/video properties change event
		fireEvent(13);

		return 0;
	}

	public int onAudioPropertiesChange(int channels, int samplerate, int bitsPerSample)
	{
		LogManager.log(TAG, "onAudioPropertiesChange java called!");
		return 0;
	}

	public int onStartBuffering()
	{
		LogManager.log(TAG, "onStartBuffering java called!");
		fireEvent(5);
		return 0;
	}

	public int onEndBuffering() 
	{
		LogManager.log(TAG, "onEndBuffering java called!");
		fireEvent(6);
		return 0;
	}

	/**
	 * Marks the session finished, which makes stopPlayback and later error reports skip their stop
	 * and event.
	 */
	public int onPlaybackFinished()
	{
		LogManager.log(TAG, "onPlaybackFinished java called!");

		mMediaPlaybackStarted = false;
		mFinished = true;
		fireEvent(2);
		return 0;
	}

	/**
	 * In video mode, switches to the OMX helper and restarts the same resource 5 s past the
	 * current position for VOD, or at the live edge. mOMXfallback is set before stop() so the
	 * restart suppresses its usual events. Audio mode, or a missing or failed library, ends
	 * playback with an error.
	 */
	public int onError() 
	{
		if (!mAudioMode)
		{
			boolean isLive = isLive();
			int position = (isLive? 0 : getCurrentStreamPosition());

			if (!mPlayerCodecHelper.isLibraryLoaded())
			{
				stopPlayback();
				return 0;
			}

			Log.d(TAG, "onError MediaCodec: using NativeMediaPlayerHelper");
			// Set OMX decoding module
			try
			{
				synchronized (mLockObj)
				{
					setOMXDecodingEngine();
				}
			}
			catch (Exception exc)
			{
				Log.e(TAG, "onError: " + exc.getMessage());
				stopPlayback();

				// Do not proceed further
				return 0;
			}

			// The fallback helper needs its native library as well.
			if (!mPlayerCodecHelper.isLibraryLoaded())
			{
				stopPlayback();
				return 0;
			}

			// There was no error, set playing segment position to 0
			mSegmentTSoffset = 0;

			// Mark the fallback so that the restart does not fire the load and complete events
			mOMXfallback = true;
			stop();

			// Resume playback (as when live, replay when no more)
			if (!isLive)
				play(super.mMediaResource, position + 5);
			else
				play(super.mMediaResource, -1);
		}
		else
		{
			// Not playing video, no need to change module
			Log.d(TAG, "onError MediaCodec: stopping playback");
			stopPlayback();
		}

		return 0;
	}

	/**
	 * Skipped once playback has finished. Otherwise it reports error code 6 through event 4 and
	 * stops.
	 */
	private void stopPlayback()
	{
		// Stop playback only if no onPlaybackFinished has been received
		if (!mFinished)
		{
			mLastErrorCode = 6;
			fireEvent(4);
			mIsLoading = false;
			stop();
		}
	}

	/**
	 * Checks that the index is in range before checking resolution and codec profile.
	 */
	public Boolean isBitrateSupported(int representationIndex)
	{
		Boolean result = false;

		if (representationIndex >=0 && representationIndex < mAvailableBandwidths.length)
		{
			VariantItem variant = mAvailableBandwidths[representationIndex];

			result = isBitrateResolutionSupported(variant) && isBitrateVideoCodecSupported(variant);
		}

		return result;
	}

	/**
	 * Judges by the currently decoded video size, not by variant. It only rejects when density is not
	 * DENSITY_HIGH and the video exceeds 800x600. The check is against the screen in the same
	 * orientation.
	 */
	private Boolean isBitrateResolutionSupported(VariantItem variant)
	{
		Boolean result = true;
		if (mScreenDensity != 0 && mVideoHeight != 0 && mVideoWidth != 0)
		{
			if (mScreenDensity != DisplayMetrics.DENSITY_HIGH && ((mVideoWidth>800)||(mVideoHeight>600)))
			{
				// Landscape screens compare width to width. Portrait screens swap the axes: a
				// 1280x720 video on a 720x1280 screen compares 1280 with 1280 and 720 with 720,
				// and passes.
				if (mMaxScreenWidth > mMaxScreenHeight)
				{
					if ((mVideoWidth > mMaxScreenWidth) || (mVideoHeight > mMaxScreenHeight))
						result = false;
				}
				else
				{
					if ((mVideoWidth > mMaxScreenHeight) || (mVideoHeight > mMaxScreenWidth))
						result = false;
				}
			}
		}

		return result;
	}

	/**
	 * Only an empty profile or exactly "Baseline" is accepted.
	 */
	private Boolean isBitrateVideoCodecSupported(VariantItem variant)
	{
		if (variant.getVideoProfile().length() > 0 && !"Baseline".equals(variant.getVideoProfile()))
		{
			return false;
		}

		return true;
	}

	/**
	 * -1 maps to error 4; otherwise the code comes from the HTTP status via getErrorCode. Event 4
	 * fires only if playback has not finished.
	 */
	public void setLastErrorCode(int error, int httpError)
	{
		mLastHttpErrorCode = httpError;

		if (error == -1)
			mLastErrorCode = 4;
		else
			mLastErrorCode = getErrorCode(mLastHttpErrorCode);

		if (!mFinished)
		{
			fireEvent(4);
			mIsLoading = false;
			mOMXfallback = false;
		}
	}

	public boolean forceBufferProcessing() 
	{
		// Do nothing
		return false;
	}

	/**
	 * Returns -1 unless playing with a loaded engine. The first nonzero codec time, less the HLS
	 * start offset times 1000, becomes the base. Example: codec time 50,000 with a start offset of
	 * 20 gives a base of 30,000, so the position then reads 20,000 minus mInitialTSFix.
	 */
	public long getCurrentStreamPositionMS()
	{
		if (mServerState != ServerState.IS_PLAYING)
			return -1;

		if ((mPlayerCodecHelper == null) || !mPlayerCodecHelper.isLibraryLoaded())
			return -1;

		if (mSegmentTSoffset == 0)
		{
			mSegmentTSoffset = mPlayerCodecHelper.getTimePosition();
			if (mSegmentTSoffset != 0)
				mSegmentTSoffset = mSegmentTSoffset - mHlsClient.getStartPositionOffset() * 1_000;
		}

		// Return current stream position
		return mPlayerCodecHelper.getTimePosition() - mSegmentTSoffset - mInitialTSFix;
	}

	public long fromUTC(int position)
	{
		return 0;
	}

	public long toUTC(int position)
	{
		return 0;
	}

	/**
	 * Uses the selector's current index, or its starting index while that is negative; an
	 * out-of-range index yields 0.
	 */
	@Override
	public int getBandwidth() 
	{
		int result = 0;

		if ((mAvailableBandwidths != null) && (mBitrateSelector != null))
		{
			int pos = mBitrateSelector.getCurrentBitrate();
			if (pos < 0)
				pos = mBitrateSelector.getStartingBitrate();
			if (pos < mAvailableBandwidths.length)
				result = mAvailableBandwidths[pos].getBitrate();
		}

		return result;
	}

	@Override
	public int getCurrentAudioTrackIndex()
	{
		return 0;
	}

	@Override
	public TrackGroupArray getAvailableAudioTracks()
	{
		return null;
	}

	@Override
	public double getRebufferingTime() 
	{
		return 0;
	}

	@Override
	public int getRebuffers() 
	{
		return 0;
	}

	@Override
	public int getBufferingPercentage()
	{
		return 0;
	}

	/**
	 * Example: variants 300k, 800k, 1500k and bandwidth 1,000,000: 330k and 880k fit, 1.65M does
	 * not, so the result is 1. Index 0 is returned even if nothing fits.
	 */
	private int calculateBestBitrate(int bandwidth)
	{
		int bitrateIndex = 0;

		if (mAvailableBandwidths == null)
			Log.e(TAG, "calculateBestBitrate - mAvailableBandwidths == null");

		// Stops at the first bitrate that does not fit the bandwidth with a 10% margin
		for (int i = 0; i < mAvailableBandwidths.length && (double)mAvailableBandwidths[i].getBitrate() * 1.1 < (double)bandwidth; i++) 
			bitrateIndex = i;

		return bitrateIndex;
	}

	public int getBitratesSwitchesUp() 
	{
		return 0;
	}

	public int getBitratesSwitchesDown() 
	{
		return 0;
	}

	public void setForceFormatChange(boolean value)
	{
		mForceFormatChange = value;
	}

	public void setHardwareSeekingProtection(boolean value)
	{
		mHardwareSeekingProtection = value;
	}

	/**
	 * Negative values are ignored and the previous value is kept.
	 */
	public void setAkamaiAlgorithmValue(int value)
	{
		if (value>=0) 
			this.mAkamaiStartingBitrate = value;
		
	}


	public void setNetSessionMode(int netsessionMode)
	{
	}

	/**
	 * Delays the operation of starting playback of the current media resource
	 * @param url - URL of resource to play
	 * @param audioOnly - Audio only or not
	 * @param position - Starting position in seconds
	 */
	private void delayedPlayback(String url, boolean audioOnly, int position)
	{
		mDelayedUrl = url;
		mDelayedAudioOnly = audioOnly;
		mDelayedPosition = position;
		// Clearing the stop flag makes the latest queued request win.
		mDelayedStop = false;
	}

	/**
	 * Delays the operation of stopping playback of the current media resource
	 */
	private void delayedStop()
	{
		// Clearing the URL makes the latest queued request win.
		mDelayedUrl = null;
		mDelayedStop = true;
	}

	public void setForceOMXdecoding(boolean value)
	{
		mForceOMXdecoding = value;
	}

	@Override
	public void setStartingBitrateIndex(int index)
	{
	}

	@Override
	public boolean isAudioOnly() 
	{
		return false;
	}

	@Override
	public void mute() 
	{
		MuteHelper.mute(mPlayerCodecHelper);
	}

	@Override
	public void unmute() 
	{
		MuteHelper.unmute(mPlayerCodecHelper);
	}

	/**
	 * Writes a static HlsClient field, so the size applies to every client, not only this view's.
	 * Values above 100 are accepted with a warning.
	 */
	@Override
	public void setVideoBufferSize(int size)
	{
		if (size > 0)
		{
			if (size > 100) 
			{
				Log.d(TAG, "Buffer size might be too high, check value's validity");
			}
			HlsClient.MAX_MEDIABUFFERS_IN_QUEUE = size;
		}
		else
		{
			Log.e(TAG, "Buffer size cannot be zero or negative, automatically using default buffer size");
		}
	}

	@Override
	public List<QualityLevel> getQualityLevels()
	{
		LogManager.error(TAG, "Not implemented in VideoPlayerViewHardwareAdvanced mode");
		return new ArrayList<QualityLevel>();
	}
	
	@Override
	public void setQualityLevel(int index)
	{
		LogManager.error(TAG, "Not implemented in VideoPlayerViewHardwareAdvanced mode");
	}
	
    /**
     * 403 maps to 3, any other status from 400 to 599 maps to 2, and everything else maps to 1.
     */
    private int getErrorCode(int httpError)
    {
	      int errorCode = 1;
	      if (httpError == 403)
	           errorCode = 3;
	      else if (httpError >= 400 && httpError < 600)
	           errorCode = 2;
	      else
	           errorCode = 1;

	      return errorCode;
    }

	@Override
	public boolean isError()
	{
		return false;
	}

	@Override
	public long getCurrentPositionPeriodInMillis()
	{
		return 0;
	}
}
