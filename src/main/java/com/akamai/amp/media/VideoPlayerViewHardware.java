/*
 * A view with a surface holder plays HLS streams by handing all network work to a bound
 * AkamaiHLSService and playing the stream that service exposes at a fixed local path through
 * Android's MediaPlayer. initialize binds the service and builds the player. Starting playback
 * waits for both a surface size and a bound service, then asks the service to load the playlist.
 * Replies arrive in IncomingHandler, which picks a starting bitrate, sets the player's data
 * source, prepares it and tracks bandwidth, position and rebuffering. Seeks, bitrate switches and
 * recovery all release and recreate the MediaPlayer and then message the service, coordinated
 * through mIsSeeking, mIsSwitchingBitrate, mClosingPreviousSession and mSeekOffset.
 */
package com.akamai.amp.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.akamai.amp.exoplayer2.source.TrackGroupArray;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.elements.QualityLevel;
import com.akamai.amp.media.exceptions.BitrateNotSupportedException;
import com.akamai.amp.media.hls.AkamaiHLSService;
import com.akamai.amp.media.hls.BandwidthManager;
import com.akamai.amp.media.hls.VariantItem;
import com.akamai.amp.media.mute.MuteHelper;
import com.akamai.amp.utils.LicenseManager;
import com.akamai.amp.utils.LogManager;
import com.akamai.amp.utils.SegmentTimer;
import com.akamai.amp.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Video Player view using hardware decoding for media playback.
 *
 */
public class VideoPlayerViewHardware extends VideoPlayerView implements
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener {

    private static final String TAG = VideoPlayerViewHardware.class.getSimpleName();
    /**
     * Message kinds for mPlayHandler: a self-rescheduling progress tick, and a request that stops
     * the session after firing event 4.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_LICENSE_TRIAL_EXPIRATION = 2;

    /**
     * Fixed path handed to MediaPlayer.setDataSource once the service has answered. The player
     * never reads the original resource URL directly; that URL goes only to the service.
     */
    private static final String RTSP_PATH = "rtsp://localhost:7655/hls_stream.mp4";
    private SurfaceHolder mVideoSurfaceHolder;
    private MediaPlayer mMediaPlayer;
    /**
     * Forwarded to the service as message 21 after each playlist-load request, and immediately
     * when changed during playback.
     */
    private int mNetSessionMode = 0;
    /**
     * Last surface size reported by surfaceChanged. requestPlaybackStart starts video only after
     * both values are nonzero; audio-only playback skips that wait.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    //Screen size for codec resolution capabilities validation
    private int mMaxScreenWidth = 0;
    private int mMaxScreenHeight = 0;
    /**
     * Screen densityDpi. It stays 0 when no display is available, and isBitrateResolutionSupported
     * then accepts every variant.
     */
    private int mScreenDensity = 0;

    /**
     * Set when playback is requested before the surface has a size. surfaceChanged consumes it;
     * both sides touch it inside synchronized(this).
     */
    private boolean mPendingPlay = false;
    private boolean mIsVideoSizeKnown = false;
    private boolean mIsLiveStream = false;
    /**
     * Start position sent to the service as StartPositionKey in the playlist-load message.
     */
    private int mStartPosition = -1;

    /**
     * Variants from the last playlist, sorted in place when received. Every bitrate index in this
     * class refers to this sorted order. The array is null until the first playlist arrives.
     */
    private VariantItem[] mAvailableBandwidths;

    private Messenger mService = null;
    private boolean mBound = false;
    private BandwidthManager mBandwidthManager;
    /**
     * Set as replyTo on every outgoing message, so the service's answers reach IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Index, in the sorted array, of the variant listed first in the playlist. It is -1 until a
     * playlist has been matched.
     */
    private int mFirstBitrateInPlaylist = -1;

    /**
     * Index into mAvailableBandwidths, not a bitrate in bps.
     */
    private int mCurrentBitrate = 0;
    private int mCurrentBufferingProgress = 0;

    /**
     * Set on detach so that a pending mPlayTask returns instead of polling or loading.
     */
    private boolean mQuit = false;
    private int mDuration = 0;
    private int mDVRLength = 0;
    private boolean mRebuffering = false;
    private int mRebuffersCount;
    private int mLastProcessedBuffers = 0;
    private double mRebufferingTime;
    /**
     * Upper limit in bps. setBitrateToPlay ignores variants above it, and the starting algorithm 0
     * only picks variants below it.
     */
    private int mMaxBitrate = 8000000;
    /**
     * User-chosen starting index. -1, or any index outside the variant list, makes
     * calculateStartingBitrate choose instead.
     */
    private int mStartingBitrateIndex = -1;

    private boolean mErrors = false;
    /**
     * Player position in ms captured just before the player is released for a seek. The position
     * getters return it while mIsSeeking is set, so the reported time does not jump during the
     * seek.
     */
    private long mPositionBeforeSeek = -1;
    /**
     * Offsets in seconds reported by the service; the position getters add them to the player's
     * own clock. seek clears the start offset, and the seek offset is replaced by seek and
     * bitrate-switch replies.
     */
    private int mStartPositionOffset = 0;
    private int mSeekOffset = 0;
    private boolean mIsSeeking = false;
    /**
     * True when playback was paused as a seek began. startVideoPlayback then prepares the new
     * player but leaves it paused.
     */
    private boolean mIsPausedOnSeeking = false;
    private boolean mIsSwitchingBitrate = false;
    private int mPositionInDVR = 0;
    private Date mPositionAsDate = null;
    private long mBytesDownloaded = 0;
    private Date mLastRebufferEvent;
    /**
     * Set before a player is torn down, so that onError swallows errors from the old session. It
     * is cleared when a new data source is set, or when onCompletion runs for a non-live stream.
     */
    private boolean mClosingPreviousSession = false;
    private boolean mPlaybackFinished = false;
    private boolean mAudioOnlyStream = false;
    private boolean mAnalyticsForceResume = false;
    private SegmentTimer mSegmentTimer;
    private String mCurrentSegmentUrl = "";
    /**
     * Bitrate ceiling in bps used by starting algorithm 0. setAkamaiAlgorithmValue changes it and
     * ignores negative values.
     */
    private int mAkamaiStartingBitrate = 300000;
    /**
     * Player position in whole seconds at the first position read after each prepare. The position
     * getters subtract it, so a restarted player counts from the service's offsets.
     * startVideoPlayback resets it to -1.
     */
    private int mInitialTime = -1;
    /**
     * Initial bitrate selection algorithm:
     * 0 = highest bitrate below both the Akamai starting bitrate and the max bitrate
     * 1 = Default HLS Startup algorithm (first bitrate in the list is selected)
     */
    private int mInitialBitrateSelection = 1;
    /**
     * When set, setBitrateToPlay throws for an unsupported variant and calculateStartingBitrate
     * steps down past such variants.
     */
    private Boolean mBitrateProfileProtectionEnabled = false;
    private Boolean mBitrateResolutionProtectionEnabled = false;

    /**
     * Last whole-second VOD position announced with event 0. The progress tick compares against it
     * so it fires once per change.
     */
    private int mLastReportedPosition;
    private ServiceConnection mConnection;
    /**
     * Re-posts itself every 300 ms until the service connection is up, then sends the
     * playlist-load request. After a detach, mQuit ends the loop.
     */
    private Runnable mPlayTask = new Runnable() {
        @Override
        public void run() {
            if(mQuit)
            {
                return;
            }
            if(mBound) {
                LogManager.log(TAG, "Playing!!!");
                playInternal(mWidth, mHeight, mMediaResource.getResourceUrl(), mStartPosition);
            }
            else
                mPlayHandler.postDelayed(this, 300);
        }
    };
    private Handler mPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Runs every 500 ms while a player exists. During playback it requests a position
                // update (answered as service message 17), fires event 0 when a VOD position has
                // changed, and ends any rebuffering period because the player is moving again.
                case MSG_PROGRESS:
                    if (mMediaPlayer == null)
                    {
                        return;
                    }
                    if(isPlaying()) {
                        requestPositionFromService();

                        if(!isLive() && mLastReportedPosition != getCurrentStreamPosition())
                        {
                            mLastReportedPosition = getCurrentStreamPosition();
                            fireEvent(0);
                        }

                        if(mRebuffering)
                        {
                            // Out of rebuffering !
                            Date now = new Date();
                            // Whole seconds only, because of long division: a 2,700 ms stall adds
                            // 2 to the total.
                            mRebufferingTime += (now.getTime() - mLastRebufferEvent.getTime()) / 1000L;
                            mRebuffering = false;
                            fireEvent(6);
                            LogManager.log(TAG, "Out of rebuffering. Is this ok?");
                        }
                    }

                    sendMessageDelayed(obtainMessage(MSG_PROGRESS), 500);
                    break;
                // Ends the session: fires event 4, then stop releases the player and unbinds the
                // service.
                case MSG_LICENSE_TRIAL_EXPIRATION:
                    if (mMediaPlayer == null)
                    {
                        return;
                    }
                    fireEvent(4);
                    LogManager.error(TAG,"There was an error while playing the stream. Closing...");
                    stop();
                    break;
            }
        }
    };

    public VideoPlayerViewHardware(Context context, LicenseManager licenseManager)
    {
        super(context, licenseManager);

    }

    /**
     * Runs on the looper of the thread that built this view. Cases are keyed by the service's
     * reply kind, and kinds not listed fall through to Handler's default handling.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {

                // Service readiness reply. arg1 of -1 means it failed and arg2 carries the HTTP
                // status. arg1 of 0 means a live stream whose arg2 is the DVR window; anything
                // else means VOD whose arg2 is the duration. For example, arg1=1 with arg2=600
                // gives a 600 s VOD.
                case 6:
                    LogManager.log(TAG, "Media service ready. Result: " + msg.arg1);

                    if(msg.arg1 != -1) {
                        LogManager.log(TAG, "Service is started successfully. Calling play method");
                        mLastErrorCode = 0;

                        if(msg.arg1 == 0)
                        {
                            mIsLiveStream = true;
                            mDuration = 0;
                            mDVRLength = msg.arg2;
                        }
                        else
                        {
                            mIsLiveStream = false;
                            mDuration = msg.arg2;
                            mDVRLength = 0;
                        }

                        try
                        {
                            LogManager.log(TAG, "Starting playback");
                            mClosingPreviousSession = false;
                            // prepareAsync finishes in onPrepared, which starts playback. The
                            // display is left null for audio-only sessions, so no surface is
                            // needed.
                            mMediaPlayer.setDataSource(getMediaServerPath());

                            if(mAudioOnlyStream) {
                                mMediaPlayer.setDisplay(null);
                            } else {
                                mMediaPlayer.setDisplay(mVideoSurfaceHolder);
                            }

                            mMediaPlayer.setScreenOnWhilePlaying(true);
                            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mMediaPlayer.prepareAsync();
                        }
                        catch (Exception error)
                        {
                            LogManager.error(TAG, "error: " + error.getMessage());
                            mLastErrorCode = 5;
                            fireEvent(4);
                        }
                    }
                    else
                    {
                        mLastHttpErrorCode = msg.arg2;

                        // 0, 200 and 206 show no HTTP failure, so the generic code 4 is used.
                        // Other statuses are mapped, for example 404 to 2 and 403 to 3.
                        if(mLastHttpErrorCode == 0 || mLastHttpErrorCode == 200 || mLastHttpErrorCode == 206)
                        {
                            mLastErrorCode = 4;
                        }
                        else
                        {
                            mLastErrorCode = getErrorCode(mLastHttpErrorCode);
                        }

                        fireEvent(4);
                        LogManager.error(TAG, "Failed to launch service");
                    }
                    break;
                // Playback error reply: arg1 is the HTTP status. An arg2 of -1 sets code 4. An
                // arg2 of 6 keeps the previous error code and does not stop the session; every
                // other arg2 maps the status and stops.
                case 22:

                    mLastHttpErrorCode = msg.arg1;

                    if(msg.arg2 == -1)
                    {
                        mLastErrorCode = 4;
                    }
                    else if(msg.arg2 != 6)
                    {
                        mLastErrorCode = getErrorCode(mLastHttpErrorCode);
                    }

                    LogManager.log(TAG, "Playback error message detected. Error: " + mLastErrorCode + ". Http error code: " + mLastHttpErrorCode);
                    fireEvent(4);

                    if(msg.arg2 != 6)
                    {
                        stop();
                    }
                    break;
                case 4:
                    LogManager.log(TAG, "Playlist received");

                    if (msg.arg1 == 0)
                    {
                        // Replaces any earlier list; arg1 of 0 means the playlist loaded.
                        mAvailableBandwidths = (VariantItem[]) msg.getData().getParcelableArray("Bandwidths");

                        int selectedBitrate = -1;
                        // Leaves selectedBitrate at the first listed variant's bitrate, or -1 for
                        // an empty playlist, before sorting loses the playlist order.
                        for (VariantItem item : mAvailableBandwidths) {
                            if (mAvailableBandwidths.length > 0)
                                selectedBitrate = mAvailableBandwidths[0].getBitrate();

                        }

                        // The scans in calculateStartingBitrate and calculateBestBitrate stop at
                        // the first entry that is too large, so they expect this order to be
                        // ascending by bitrate.
                        Arrays.sort(mAvailableBandwidths);


                        // Finds where the first-listed variant landed. For example, a playlist
                        // listing 800k, 200k, 1.5M sorts to 200k, 800k, 1.5M, so the index is 1.
                        for (int i = 0; i < mAvailableBandwidths.length; i++) {
                            if (selectedBitrate == mAvailableBandwidths[i].getBitrate()) {
                                mFirstBitrateInPlaylist = i;
                                break;
                            }
                        }

                        LogManager.log(TAG, "Number of bitrates: " + mAvailableBandwidths.length);
                        mCurrentBitrate = calculateStartingBitrate();
                        LogManager.log(TAG, "Playing bitrate: " + mAvailableBandwidths[mCurrentBitrate]);

                        // Message 5 tells the service which variant to load, as a bitrate in bps.
                        sendMessageToService(5, mAvailableBandwidths[mCurrentBitrate].getBitrate(), 0);

                        break;
                    }
                    else
                    {
                        mLastHttpErrorCode = msg.arg2;
                        mLastErrorCode = getErrorCode(mLastHttpErrorCode);
                        fireEvent(4);
                    }

                    break;

                // Marks the end so the position getters return the duration. Event 2 is fired here
                // only on Android 30 and above; otherwise onCompletion fires it.
                case 19:
                    LogManager.log(TAG, "Playback finished event received");
                    mPlaybackFinished = true;
                    mLastHttpErrorCode = msg.arg1;
                    if(Utils.isAndroid30_orAbove())
                    {
                        fireEvent(2);
                    }
                    break;
                case 20:
                    break;
                case 11:
                    LogManager.log(TAG, "Seeking Result: " + msg.arg1);

                    // For VOD, arg1 is the new base offset in seconds that the position getters
                    // add; -1 keeps the old offset.
                    if (!isLive() && msg.arg1 != -1) {
                        mSeekOffset = msg.arg1;
                    }

                    try {
                        // seek has already created a new player, and setDataSource is accepted
                        // only in MediaPlayer's idle state, which reset guarantees.
                        mMediaPlayer.reset();
                        mClosingPreviousSession = false;
                        mMediaPlayer.setDataSource(getMediaServerPath());

                        if(mAudioOnlyStream) {
                            mMediaPlayer.setDisplay(null);
                        } else {
                            mMediaPlayer.setDisplay(mVideoSurfaceHolder);
                        }

                        mMediaPlayer.setScreenOnWhilePlaying(true);
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        // Prepare for playback asynchronously
                        mMediaPlayer.prepareAsync();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;
                // Each raw measurement in arg1 is fed to BandwidthManager, and the smoothed
                // estimate, not the raw value, drives the recommended index.
                case 14:
                    mBandwidthManager.addMeasurement(msg.arg1);
                    mLastReportedBandwidth = mBandwidthManager.getEstimatedBandwidth();

                    // Highest variant strictly below the estimate; see calculateBestBitrate.
                    int recommendedIndex = calculateBestBitrate(mLastReportedBandwidth);
                    LogManager.log(TAG, "Client Bandwidth: " + mLastReportedBandwidth + " bps." + " Recommended Index: " + recommendedIndex);
                    LogManager.log(TAG, "Instant Bandwidth measure: " + msg.arg1);
                    mBytesDownloaded = msg.getData()
                            .getLong("BytesLenPositionKey");

                    // Notify the application about the event
                    fireExtendedEvent(10, mLastReportedBandwidth, recommendedIndex);

                    break;
                // Position reply to requestPositionFromService. For live streams, event 0 fires
                // only while playing and only when the DVR position or the date, compared to the
                // second, has changed.
                case 17:
                    if (isLive()) {
                        int position = msg.getData().getInt("DVRPositionKey");
                        Date positionAsDate = new Date(msg.getData().getLong("DatePositionKey"));

                        if (mMediaPlayer != null && mMediaPlayer.isPlaying() &&
                                (position != mPositionInDVR || !Utils.equalDatesSecondLevel(positionAsDate, mPositionAsDate))) {
                            mPositionInDVR = position;
                            mPositionAsDate = positionAsDate;

                            // Notify the application about the event
                            fireEvent(0);
                        }

                    }
                    // Start offset and segment URL are updated for live and VOD alike.
                    mStartPositionOffset = msg.getData().getInt("StartOffsetPositionKey");
                    mCurrentSegmentUrl = msg.getData().getString("CurrentSegmentUrlKey");
                    Log.d("--- Test", String .valueOf(mStartPositionOffset));
                    break;
                case 8:
                    // Buffer counts are ignored while a seek or bitrate switch is rebuilding the
                    // player.
                    if (!mIsSeeking && !mIsSwitchingBitrate) {
                        int inMemoryBuffers = msg.arg1;
                        int numberOfBufferedProcessed = msg.arg2;
                        int totalBuffersToDownload = msg
                                .getData()
                                .getInt("BuffersToDownloadPositionKey");
                        long lastPresentationTimeUs = msg
                                .getData()
                                .getLong("LastPtsPositionKey");
                        if (mRebuffering)
                        LogManager.log(TAG,
                                "NotifyNumberOfPendingBuffers. In Memory: " + inMemoryBuffers + ". " +
                                    "Processed: " + numberOfBufferedProcessed + " (" +
                                        (numberOfBufferedProcessed - mLastProcessedBuffers) + "). " +
                                    "Total to download: " + totalBuffersToDownload);

                        if (mRebuffering == false && isPlaying() && inMemoryBuffers == 0) {
                            // lastPresentationTimeUs is divided by 90000, so it is treated as 90
                            // kHz ticks; 2,700,000 ticks gives 30 s, plus the seek offset. A live
                            // stall is declared only when that point is less than 15 s ahead of
                            // the current position.
                            long positionToCompare = (mSeekOffset + (lastPresentationTimeUs / 90000));
                            // With nothing in memory, a VOD stall needs segments still to
                            // download, and a live stall needs the buffered point near the
                            // playhead. Otherwise an empty buffer at the end of the content is not
                            // treated as rebuffering.
                            if((!isLive() && totalBuffersToDownload > 0)
                                    || isLive() && (positionToCompare - (long)getCurrentStreamPosition()) < 15L) {
                                mLastRebufferEvent = new Date();
                                mRebuffering = true;
                                mLastProcessedBuffers = numberOfBufferedProcessed;
                                mRebuffersCount++;
                                mMediaPlayer.pause();
                                // Notify the application about the event
                                fireEvent(5);
                                LogManager.log(TAG, "Rebuffering starts. Buffers in Memory: " + inMemoryBuffers + ". " +
                                        "Processed: " + numberOfBufferedProcessed + ". " +
                                        "Total to download: " + totalBuffersToDownload);
                                // Message 12 is also what pause sends for live streams.
                                sendMessageToService(12, 0, 0);
                            }

                        } else if (mRebuffering == true) {
                            // Rebuffering ends once more than 3 buffers have been processed since
                            // the stall. For example, a stall at 40 processed ends when 44 is
                            // reported.
                            if (numberOfBufferedProcessed - mLastProcessedBuffers > 3) {
                                LogManager.log(TAG,
                                        "Finishing rebuffering situation");
                                // Message 13 matches the live resume message, and the player
                                // restarts after it.
                                sendMessageToService(13, 0, 0);
                                Date now = new Date();
                                mRebufferingTime += (now.getTime() - mLastRebufferEvent.getTime()) / 1000L;
                                mRebuffering = false;
                                mMediaPlayer.start();
                                // Notify the application about the event
                                fireEvent(6);
                            }
                        }
                    }
                    break;
                // Bitrate-switch reply. A non-negative arg2 is the new base offset in seconds for
                // the position getters.
                case 18:
                    LogManager.log(TAG, "Bitrate changed successfully. New bitrate: " + (msg.arg1 / 1000) + " kbps. Time Offset: " + msg.arg2);
                    if (msg.arg2 >= 0) {
                        mSeekOffset = msg.arg2;
                    }
                    break;

                // Forwards each downloaded segment's URL and bytes to listeners as extended event
                // 1.
                case 23:
                    byte[] segmentData = msg.getData().getByteArray("SegmentDownloadedDataKey");
                    String segmentUrl = msg.getData().getString("SegmentDownloadedUrlKey");
                    fireExtendedEvent(1, segmentUrl ,segmentData);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    protected void initialize(Context context) {
        super.initialize(context);

        mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                LogManager.log(TAG,"onServiceConnected");
                // Called when the connection with the service has been
                // established; messages are sent to it through a Messenger.
                mService = new Messenger(service);
                mBound = true;

                LogManager.log(TAG, "Sending MSG_REGISTER_CLIENT message");
                sendMessageToService(1, 0, 0);
            }

            public void onServiceDisconnected(ComponentName className) {
                LogManager.log(TAG,"onServiceDisconnected");
                // Called when the connection with the service has been
                // unexpectedly lost.
                mService = null;
                mBound = false;

            }
        };

        mVideoSurfaceHolder = getHolder();
        mVideoSurfaceHolder.addCallback(this);
        mVideoSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mBandwidthManager = new BandwidthManager();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(wm != null)
        {
            Display display = wm.getDefaultDisplay();
            if(display != null)
            {

                // Pixel size used by isBitrateResolutionSupported. It stays 0 if the window
                // manager or display is unavailable.
                mMaxScreenWidth = display.getWidth();
                mMaxScreenHeight = display.getHeight();

                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                mScreenDensity = metrics.densityDpi;
            }
            LogManager.log(TAG, "Display dimensions " + mMaxScreenWidth + "x" + mMaxScreenHeight);
        }

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        initializeMediaPlayer();

        Intent myIntent = new Intent(context,AkamaiHLSService.class);

        // On failure this only logs. mBound then stays false and mPlayTask keeps polling.
        if (!context.bindService(myIntent, mConnection,
                Context.BIND_AUTO_CREATE)) {
            LogManager.error(TAG, "Failed to bind a service");
        }

        // Started with an empty name.
        mSegmentTimer = new SegmentTimer(this);
        mSegmentTimer.start("");
    }

    /**
     * Builds a fresh player wired to this view's callbacks. It runs at initialize and after every
     * teardown in seek, setBitrateToPlay and recoverPlayback, so each new player gets the current
     * mute state.
     */
    private void initializeMediaPlayer()
    {
        mMediaPlayer = new MediaPlayer();

        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setScreenOnWhilePlaying(true);
        setKeepScreenOn(true);

        MuteHelper.setCurrentMuteState(this);
    }

    @Override
    public void play(final MediaResource mediaResource, int startPosition) {
        super.play(mediaResource, startPosition);
        mMediaResource = mediaResource;
        playUrlInternal(false, startPosition);
    }

    @Override
    public void playAudio(final MediaResource mediaResource, int startPosition) {
        super.playAudio(mediaResource, startPosition);
        mMediaResource = mediaResource;
        playUrlInternal(true, startPosition);
    }

    private void playUrlInternal(boolean isAudioOnly, int startPosition) {
        playContent(isAudioOnly, startPosition);
    }

    /**
     * Playback is refused when shouldAllowPlayback says no. A stopped view has a null player, so
     * it is rebuilt through initialize, which also binds the service again.
     */
    private void playContent(boolean isAudioOnly, int startPosition) {

        if (!shouldAllowPlayback()) {
            return;
        }

        if (mMediaPlayer == null) {
            initialize(getContext());
        }

        Log.d(TAG, "Android SDK 9.3.0. Url: " + mMediaResource.getResourceUrl());
        Log.d(TAG, "Using Hardware Decoding Module");

        // Resets per-session counters and flags so statistics and error state start fresh for this
        // resource.
        mStartPosition = startPosition;
        mQuit = false;
        mIsVideoSizeKnown = false;
        mCurrentBufferingProgress = 0;
        mRebuffering = false;
        mRebuffersCount = 0;
        mRebufferingTime = 0;
        mErrors = false;
        mSeekOffset = 0;
        mIsSeeking = false;
        mIsSwitchingBitrate = false;
        mBytesDownloaded = 0;
        mPlaybackFinished = false;
        mLastReportedBandwidth = 0;
        mLastReportedPosition = -1;

        mFirstBitrateInPlaylist = -1;

        mLastHttpErrorCode = 0;
        mLastErrorCode = 0;

        mAudioOnlyStream = isAudioOnly;

        // A listener returning false for event 14 holds the load. resume later starts it through
        // requestPlaybackStart.
        mLoadWasInterruptedByPlugin = !fireEvent(14);

        if(!mLoadWasInterruptedByPlugin)
        {
            requestPlaybackStart();
        }

        mResumingAfterActivityResume = false;

    }

    /**
     * Resets the bandwidth estimate and returns the player to idle. It then loads after 50 ms if
     * the surface already has a size or audio only is requested; otherwise surfaceChanged starts
     * the load.
     */
    private void requestPlaybackStart()
    {
        mBandwidthManager.reset();
        fireEvent(9);
        loadServerParameters();

        mMediaPlayer.reset();

        synchronized(this) {
            if (mAudioOnlyStream || (mWidth != 0 && mHeight != 0)) {
                mPendingPlay = false;
                mPlayHandler.postDelayed(mPlayTask, 50);
            } else {
                mPendingPlay = true;
            }
        }
    }

    /**
     * Sets the closing flag so teardown errors are swallowed. It unregisters with message 2 before
     * unbinding, and leaves the player null so the progress tick and callbacks stop acting on it.
     */
    @Override
    public void stop() {
        LogManager.log(TAG, "stop");

        mClosingPreviousSession = true;
        if(mMediaPlayer != null)
        {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }

        mMediaPlayer = null;
        if (mBound) {
            LogManager.log(TAG, "Sending MSG_UNREGISTER_CLIENT message");
            sendMessageToService(2, 0, 0);
            getContext().unbindService(mConnection);
            mBound = false;
        }

        if(mDebuggingActive)
        {
            postDebugData();
        }

        fireEvent(2);
    }


    /**
     * Only pauses real playback, not a seek or switch in progress. Live streams also send message
     * 12. Recording mIsSeeking lets a pause issued mid-seek carry over to the new player.
     */
    @Override
    public void pause() {
        LogManager.log(TAG, "Calling pause");
        if (mMediaPlayer != null && isPlaying() && mIsSeeking == false && mIsSwitchingBitrate == false) {
            if (isLive()) {
                sendMessageToService(12, 0, 0);
            }

            mMediaPlayer.pause();
            fireEvent(16);
        }

        mIsPausedOnSeeking = mIsSeeking;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSegmentTimer != null) mSegmentTimer.stop();
    }

    /**
     * If a listener held the load, this starts it. Otherwise it restarts a stopped player, and
     * live streams also send message 13.
     */
    @Override
    public void resume() {
        if(mLoadWasInterruptedByPlugin)
        {
            LogManager.log(TAG, "Calling resume after plugin paused load request. Intializing playback...");
            mLoadWasInterruptedByPlugin = false;
            requestPlaybackStart();
        }
        else
        {
            LogManager.log(TAG, "Calling resume");
            if (mMediaPlayer != null && !isPlaying()) {
                if (isLive()) {
                    sendMessageToService(13, 0, 0);
                }

                mMediaPlayer.start();
                fireEvent(15);
            }

            mIsPausedOnSeeking = false;
        }

    }

    @Override
    public void seek(long seconds) {
        LogManager.error(TAG,"option not available for this player mode");
    }

    /**
     * Position is in seconds. The player is released and rebuilt, and message 10 asks the service
     * to reposition. The reply (message 11) prepares the new player, and startVideoPlayback then
     * clears mIsSeeking.
     */
    @Override
    public void seek(int seekPosition) {
        LogManager.log(TAG, "seek");

        if(mMediaPlayer == null)
        {
            LogManager.log(TAG, "seek: MediaPlayer is null");
            return;
        }

        if(isFinished() && mMediaPlayer.getDuration() != 0)
        {
            LogManager.log(TAG, "Video is finished, seek aborted");
            return;
        }

        if (mIsSwitchingBitrate) // No bitrate switch and seek at the same time
        {
            LogManager.log(TAG, "Seek not allowed while switching bitrate");
            return;
        }

        // Captured before teardown so startVideoPlayback knows whether to start the new player.
        mIsPausedOnSeeking = isPaused();
        mClosingPreviousSession = true;
        mPlaybackFinished = false;

        mStartPositionOffset = 0;

        if(mMediaPlayer != null)
        {
            // Saved so the position getters keep returning the pre-seek time while the new player
            // prepares.
            mPositionBeforeSeek = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        initializeMediaPlayer();

        fireEvent(19);

        // For live streams the seek position is sent relative to the DVR window length
        if(isLive())
            seekPosition -= getDVRLength();
        else if(seekPosition == getStreamDuration())
        {
            seekPosition--;
        }

        // mIsSeeking is set only if the message was delivered.
        if(sendMessageToService(10, seekPosition, 0)) {
            mIsSeeking = true;
        }
    }

    @Override
    public void seekToLive()
    {
        if(isLive())
        {
            seek((int) getDVRLength());
        }
    }
    /**
     * Skips one adjacent variant with the same bitrate. With 300k, 800k, 800k, 1.5M at index 1,
     * index 2 matches, so index 3 is requested. If the duplicate is the last entry, nothing
     * changes.
     */
    @Override
    public void switchBitrateUp() throws Exception {
        if (mCurrentBitrate < mAvailableBandwidths.length - 1)
        {
            if(getBitrateByIndex(mCurrentBitrate + 1) == getBitrateByIndex(mCurrentBitrate))
            {
                if (mCurrentBitrate + 1 < mAvailableBandwidths.length - 1) {
                    setBitrateToPlay(mCurrentBitrate + 2);
                }
            }
            else
            {
                setBitrateToPlay(mCurrentBitrate + 1);
            }
        }
        else
        {
            LogManager.log(TAG, "Higher bitrate reached");
        }
    }

    /**
     * Mirror of switchBitrateUp. At index 1 with an equal bitrate at index 0, there is no lower
     * distinct variant, so nothing changes.
     */
    @Override
    public void switchBitrateDown() throws Exception {

        if (mCurrentBitrate > 0)
        {
            if(getBitrateByIndex(mCurrentBitrate - 1) == getBitrateByIndex(mCurrentBitrate))
            {
                if (mCurrentBitrate - 1 > 0) {
                    setBitrateToPlay(mCurrentBitrate - 2);
                }
            }
            else
            {
                setBitrateToPlay(mCurrentBitrate - 1);
            }
        }
    }

    @Override
    public void setMaxBitrate(int maxBitrate) {
        mMaxBitrate = maxBitrate;
    }

    /**
     * Out-of-range indices, a seek or switch in progress, the current bitrate and bitrates above
     * mMaxBitrate all return silently. Protection failures throw BitrateNotSupportedException with
     * type 0 for profile or 1 for resolution, plus the index.
     */
    @Override
    public void setBitrateToPlay(int index) throws Exception {
        LogManager.log(TAG, "setBitrateToPlay");

        if (index < 0 || index >= mAvailableBandwidths.length)
        {
            return;
        }
        else if(mIsSeeking || mIsSwitchingBitrate)
        {
            LogManager.log(TAG, "Bitrate switching not allowed at this time");
            return;
        }

        VariantItem newItem = mAvailableBandwidths[index];

        if(getCurrentBitrate() == newItem.getBitrate() || newItem.getBitrate() > mMaxBitrate)
        {
            LogManager.log(TAG, "Bitrate switching not allowed. Current Bitrate: " + getCurrentBitrate() + ", bitrate: " + newItem.getBitrate() + ", Max: " + mMaxBitrate);
            return;
        }

        if(mBitrateProfileProtectionEnabled && !isBitrateVideoCodecSupported(newItem))
        {
            LogManager.log(TAG, "Video Profile not supported. Selected bitrate profile: " + newItem.getVideoProfile());
            throw new BitrateNotSupportedException("Video Profile not supported. Selected bitrate profile: " + newItem.getVideoProfile(), 0, index);
        }

        if(mBitrateResolutionProtectionEnabled && !isBitrateResolutionSupported(newItem))
        {
            LogManager.log(TAG, "Bitrate selected has a resolution bigger than the screen size. " +
                    "Video: " + newItem.getWidth() + "x" + newItem.getHeight() +
                    " Screen: " + mMaxScreenWidth + "x" + mMaxScreenHeight +
                    ". Density: " + mScreenDensity);
            throw new BitrateNotSupportedException("Bitrate selected has a resolution bigger than the screen size. " +
                                                        "Video: " + newItem.getWidth() + "x" + newItem.getHeight() +
                                                        " Screen: " + mMaxScreenWidth + "x" + mMaxScreenHeight +
                                                        ". Density: " + mScreenDensity, 1, index);
        }

        // From here the switch matches recoverPlayback. The player is rebuilt, mCurrentBitrate is
        // updated before message 15 is sent, and mIsSwitchingBitrate is set only if delivery
        // succeeds.
        mClosingPreviousSession = true;
        if(mMediaPlayer != null)
        {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        initializeMediaPlayer();

        fireEvent(5);
        mCurrentBitrate = index;
        LogManager.log(TAG, "setBitrateToPlay. Index: " + index + " Bitrate: " + newItem.getBitrate());

        if(sendMessageToService(15, newItem.getBitrate(),0))
        {
            mIsSwitchingBitrate = true;
        }

        LogManager.log(TAG, "SetBitrateToPlay finished");
    }

    @Override
    public void setStartingBitrateIndex(int index) {
        mStartingBitrateIndex = index;
    }

    @Override
    public int getBitratesCount() {
        return mAvailableBandwidths != null ? mAvailableBandwidths.length : 0;
    }

    /**
     * No range check: callers must pass an index within getBitratesCount.
     */
    @Override
    public int getBitrateByIndex(int index) {
        return mAvailableBandwidths != null ? mAvailableBandwidths[index].getBitrate() : 0;
    }

    /**
     * Returns the last index whose bitrate is at most the given value, or 0 when it is below all
     * of them. For example, 1,000,000 with 300k, 800k, 1.5M gives 1.
     */
    @Override
    public int getIndexByBitrate(int bitrate) {
        if (mAvailableBandwidths != null) {
            int index = 0;

            for (int i = 0; i < mAvailableBandwidths.length; i++) {
                int currentBitrate = mAvailableBandwidths[i].getBitrate();
                if (bitrate >= currentBitrate) {
                    index = i;
                }
            }

            return index;
        }
        else
        {
            return 0;
        }
    }

    @Override
    public boolean isPlaying() {
        return (mMediaPlayer!=null && mMediaPlayer.isPlaying() && !isFinished());
    }

    /**
     * True only for an idle but unfinished player. Rebuffering, seeking and switching do not count
     * as paused.
     */
    @Override
    public boolean isPaused() {
        return (mRebuffering == false && mIsSeeking == false && mIsSwitchingBitrate == false
                && isFinished() == false &&
                isPlaying() == false);
    }

    @Override
    public boolean isError() {
        return mErrors || mLastErrorCode != 0;
    }

    /**
     * Besides the service's finish report, a player whose position equals its duration counts as
     * finished. With no player this returns false.
     */
    @Override
    public boolean isFinished() {
        if (mMediaPlayer == null)
            return false;
        else
            return mPlaybackFinished || mMediaPlayer.getCurrentPosition() == mMediaPlayer.getDuration();
    }

    @Override
    public boolean isSeeking() {
        return mIsSeeking;
    }

    @Override
    public boolean isLive() {
        return mIsLiveStream;
    }

    /**
     * Seconds = player seconds + seek offset - initial seconds + start offset. For example, after
     * a seek reply of 300, a player at 4,500 ms with initial 0 reports 304. Once playback has
     * finished, the duration is returned, and with no player the result is -1.
     */
    @Override
    public int getCurrentStreamPosition() {
        int time = -1;

        if (mMediaPlayer != null) {

            if(mPlaybackFinished) {
                time = getStreamDuration();
            }
            else
            {
                int playerCurrentTime = isSeeking() ? (int) mPositionBeforeSeek : mMediaPlayer.getCurrentPosition();
                // Latches the first reading after each prepare, so the restarted player's own
                // clock counts from zero.
                if (mInitialTime < 0)
                {
                    mInitialTime = playerCurrentTime / 1000;
                    LogManager.log(TAG, "Initial Time: " + mInitialTime);
                }
                try {
                    time = (playerCurrentTime / 1000) + mSeekOffset - mInitialTime + mStartPositionOffset;
                } catch (Exception e) {
                    LogManager.error(TAG, "Error trying to get current position");
                    e.printStackTrace();
                    time = mLastReportedPosition; //In case an exception is thrown, return the last reported position instead of -1.
                }
            }
        }

        return time;
    }

    /**
     * Millisecond form of getCurrentStreamPosition. For example, 4,500 + (300 - 0 + 0) * 1000
     * gives 304,500.
     */
    @Override
    public long getCurrentStreamPositionMS() {
        long time = -1;

        if (mMediaPlayer != null) {

            if(mPlaybackFinished) {
                time = getStreamDuration() * 1000;
            }
            else
            {
                int playerCurrentTime = isSeeking() ? (int) mPositionBeforeSeek : mMediaPlayer.getCurrentPosition();
                if (mInitialTime < 0)
                {
                    mInitialTime = playerCurrentTime / 1000;
                    LogManager.log(TAG, "Initial Time: " + mInitialTime);
                }
                try {
                    time = playerCurrentTime + (mSeekOffset - mInitialTime + mStartPositionOffset) * 1000;
                } catch (Exception e) {
                    LogManager.error(TAG, "Error trying to get current position");
                    e.printStackTrace();
                    time = mLastReportedPosition; //In case an exception is thrown, return the last reported position instead of -1.
                }
            }
        }

        return time;
    }

    @Override
    public Date getCurrentStreamPositionAsDate() {
        return mPositionAsDate;
    }

    @Override
    public int getPositionInDVR() {
        return mPositionInDVR;
    }

    @Override
    public String getCurrentSegmentUrl() {
        return mCurrentSegmentUrl;
    }

    /**
     * The service answers with message 17, handled in IncomingHandler.
     */
    public void requestPositionFromService() {
        sendMessageToService(16, 0, 0);
    }

    @Override
    public long getDVRLength() {
        return mDVRLength;
    }

    /**
     * Relies on VariantItem's string form for each entry.
     */
    @Override
    public String getStreamsInfo() {
        String info = "";

        if (mAvailableBandwidths != null) {
            for (int i = 0; i < mAvailableBandwidths.length; i++) {
                info += "Bandwidth: " + mAvailableBandwidths[i] + " Kbps; ";
            }
        }

        return info;
    }

    @Override
    public int getStreamDuration() {
        return mDuration;
    }


    /**
     * Converts the current index to bps, or 0 before a playlist or when the index is out of range.
     */
    @Override
    public long getCurrentBitrate() {

        if(mAvailableBandwidths != null && mCurrentBitrate < mAvailableBandwidths.length)
            return mAvailableBandwidths[mCurrentBitrate].getBitrate();
        else
            return 0;
    }

    /**
     * Mode 1 sizes the layout to the video's pixel size, and every other mode fills the parent.
     * onMeasure then applies mode-specific fitting.
     */
    @Override
    public void setFullScreenMode(int mode) {

        Log.i(TAG, "Calling setFullScreen: " + mode);
        this.mFullscreenMode = mode;

        if (mode == 1) {
            ViewGroup.LayoutParams lp = this.getLayoutParams();
            lp.width = mVideoWidth;
            lp.height = mVideoHeight;
            this.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = this.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            this.setLayoutParams(lp);

        }

        fireEvent(12);
    }

    @Override
    public void setFullScreen(boolean mode) {

        if(mode)
        {
            // true selects mode 3 and false selects mode 1.
            setFullScreenMode(3);
        }
        else
        {
            setFullScreenMode(1);
        }
    }

    @Override
    public int getFullScreenMode() {
        return mFullscreenMode;
    }

    @Override
    public int getBufferingPercentage() {
        return mCurrentBufferingProgress;
    }

    /**
     * Message 3 carries the resource URL and start position. The service replies with message 4
     * (playlist) and later message 6 (ready). The net session mode follows right after.
     */
    private void playInternal(int width, int height, String url, int seekPosition) {

        LogManager.log(TAG, "playInternal");

        Message msg = Message.obtain(null, 3);
        Bundle b = new Bundle();
        b.putString("HlsServerUrl", url);
        b.putInt("StartPositionKey", seekPosition);
        msg.setData(b);
        msg.replyTo = mMessenger;
        try {
            LogManager.log(TAG, "Sending MSG_LOAD_MAIN_PLAYLIST message");
            mService.send(msg);
        } catch (RemoteException e) {
            LogManager.error(TAG, "Failed to send MSG_LOAD_MAIN_PLAYLIST message to the remote server.");
        }

        sendNetSessionModeMessage();
    }

    /**
     * Called from onPrepared for the first play and after every seek, switch or recovery. It
     * leaves the player paused if a pause came during the seek. It fires 3 and 8 on the first
     * play, and 6 otherwise, followed by extended event 11 with the offset after a seek or event 8
     * after a switch.
     */
    private void startVideoPlayback() {
        Log.v(TAG, "startVideoPlayback");
        mVideoSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        mLastProcessedBuffers = 0;
        mInitialTime = -1;

        if (!mIsPausedOnSeeking) {
            mMediaPlayer.start();
        }

        if(mIsSeeking == false && mIsSwitchingBitrate == false)
        {
            // Fired only on the first play, not after a seek or a bitrate switch.
            fireEvent(3);
            fireEvent(8);
        }
        else
        {
            fireEvent(6);
        }

        if(mIsSeeking)
        {
            fireExtendedEvent(11, mSeekOffset, 0);
            mIsSeeking = false;
        }

        if(mIsSwitchingBitrate)
        {
            fireEvent(8);
            mIsSwitchingBitrate = false;
        }

        // Removing pending ticks first keeps exactly one 500 ms progress loop running after
        // repeated prepares.
        mPlayHandler.removeMessages(MSG_PROGRESS);
        Message msg = mPlayHandler.obtainMessage(MSG_PROGRESS);
        mPlayHandler.sendMessage(msg);
    }

    /**
     * Applies the known video size to the surface holder.
     */
    private void calculateVideoSize() {
        if (mVideoWidth == 0 || mVideoHeight == 0) {
            return;
        }

        mVideoSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
    }

    @Override
    public int getRebuffers() {
        return mRebuffersCount;
    }

    @Override
    public double getRebufferingTime() {
        return mRebufferingTime;
    }

    @Override
    public void setHLSStartingAlgorithm(int algorithmType) {
        mInitialBitrateSelection = algorithmType;
    }

    /**
     * While not playing, the value is only stored and is sent with the next playlist load.
     */
    @Override
    public void setNetSessionMode(int VOD) {
        mNetSessionMode = VOD;

        if(isPlaying())
        {
            sendNetSessionModeMessage();
        }
    }

    private void sendNetSessionModeMessage()
    {
        if(mService == null)
        {
            return;
        }

        sendMessageToService(21, mNetSessionMode, 0);
    }

    @Override
    public void setManualSwitching(boolean manualSwitching) {
        LogManager.error(TAG, "setManualSwitching not available in hardware decoding mode");
    }

    @Override
    public void setAvoidIncompatibleVideoProfiles(boolean autoSelectProfileCompatibleBitrates) {
        mBitrateProfileProtectionEnabled = autoSelectProfileCompatibleBitrates;
    }

    @Override
    public void setAvoidIncompatibleVideoResolutions(boolean autoSelectDeviceCompatibleBitrates) {
        mBitrateResolutionProtectionEnabled = autoSelectDeviceCompatibleBitrates;
    }

    @Override
    public long getBytesLoaded() {
        return mBytesDownloaded;
    }

    @Override
    public String about()
    {
        return "This software uses source code of FFmpeg licensed under the LGPLv3 and its source code can be downloaded from the following url: ";
    }

    @Override
    protected void onDetachedFromWindow() {
        LogManager.log(TAG, "View Detached");
        // Set before stop so that a pending mPlayTask exits instead of reposting or loading.
        mQuit = true;
        stop();
        super.onDetachedFromWindow();
    }

    /**
     * Uses a valid user index first. Otherwise, algorithm 1 uses the first-listed variant. Any
     * other case takes the highest leading variant below both mAkamaiStartingBitrate and
     * mMaxBitrate, or 0 if none qualify. For 200k, 400k, 900k with the 300k default, the result is
     * 0; with the ceiling raised to 500k, it is 1.
     */
    private int calculateStartingBitrate()
    {
        int bitrateIndex = mStartingBitrateIndex;

        // Start by validating the user preference index. Maybe this index is not valid and we need to change it.

        if(bitrateIndex < 0 || mStartingBitrateIndex >= mAvailableBandwidths.length)
        {
            if(mInitialBitrateSelection == 1 && mFirstBitrateInPlaylist != -1)
            {
                return mFirstBitrateInPlaylist;
            }
            else
            {
                // Calculate the biggest bitrate allowed according to mMaxBitrate and mAkamaiStartingBitrate
                int maxAllowedIndex = 0;
                for(int i = 0; i < mAvailableBandwidths.length; i++)
                {
                    if(mAvailableBandwidths[i].getBitrate() < mAkamaiStartingBitrate &&
                            mAvailableBandwidths[i].getBitrate() < mMaxBitrate)
                    {
                        maxAllowedIndex = i;
                    }
                    else
                    {
                        break;
                    }
                }
                bitrateIndex = maxAllowedIndex;
            }
        }

        // Walks down from the chosen index to the first variant passing the enabled checks. If
        // none pass, the earlier choice is kept.
        if(mBitrateProfileProtectionEnabled || mBitrateResolutionProtectionEnabled) {
            // Check for profile and resolution support for the chosen bitrate. If we're trying to use a bitrate not supported,
            // traverse from the selected bitrate to the bitrate index 0, trying to find a valid bitrate

            for(int i = bitrateIndex; i >= 0; i--)
            {
                VariantItem item = mAvailableBandwidths[i];

                if(mBitrateProfileProtectionEnabled && !isBitrateVideoCodecSupported(item))
                {
                    LogManager.log(TAG, "Video Profile of the starting bitrate (bitrate: " + item.getBitrate() + ") not supported. Selected bitrate profile: " + item.getVideoProfile());
                    continue;
                }

                if(mBitrateResolutionProtectionEnabled && !isBitrateResolutionSupported(item))
                {
                    LogManager.log(TAG, "Bitrate of the starting bitrate (bitrate: " + item.getBitrate() + ") has a resolution bigger than the screen size. " +
                            "Video: " + item.getWidth() + "x" + item.getHeight() +
                            " Screen: " + mMaxScreenWidth + "x" + mMaxScreenHeight +
                            ". Density: " + mScreenDensity);

                    continue;
                }

                bitrateIndex = i;
                break;
            }
        }

        return bitrateIndex;
    }

    /**
     * Returns the highest index whose bitrate is strictly below the estimate, stopping at the
     * first that is not. An estimate of 850,000 with 300k, 800k, 1.5M gives 1, and exactly 800,000
     * gives 0.
     */
    private int calculateBestBitrate(int bitrate) {

        if(mAvailableBandwidths == null)
        {
            Log.e(TAG, "calculateBestBitrate - mAvailableBandwidths == null");
        }

        int index = 0;
        for (int i = 0; i < mAvailableBandwidths.length; i++) {

            int currentBitrate = mAvailableBandwidths[i].getBitrate();
            if (bitrate > currentBitrate) {
                index = i;
            }
            else
            {
                break;
            }
        }

        return index;
    }

    ///////////////////////////////////////////////////////////////////////////
    //	Surface Callbacks
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Mode 2 fits the video inside the view while keeping its aspect ratio. A 1280x720 video
        // in a 1080x1080 view becomes 1080x607. Mode 1 forces the native size, and other modes
        // keep the default measurement.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mFullscreenMode == 2) {
            // Fit the video inside the view keeping its aspect ratio
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                if (mVideoWidth * height > mVideoHeight * width) {
                    height = mVideoHeight * width / mVideoWidth;
                } else if (mVideoWidth * height < mVideoHeight * width) {
                    width = mVideoWidth * height / mVideoHeight;
                }
            }
        }
        else if(mFullscreenMode == 1)
        {
            width = mVideoWidth;
            height = mVideoHeight;
        }
        Log.i(TAG, "Setting size: " + width + "x" + height);

        setMeasuredDimension(width, height);

        mVideoSurfaceHolder.setFixedSize(width, height);
        Log.i(TAG, "Setting size: " + width + "x" + height);
    }

    /**
     * Fires event 13 only when the size changes. A playback request waiting for a surface is
     * posted after 200 ms.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int width, int height) {
        LogManager.log(TAG, "Surface Change! Width: " + width + ", Height: " + height);

        if(mWidth != width || mHeight != height)
        {
            mWidth = width;
            mHeight = height;
            fireEvent(13);
        }

        synchronized (this)
        {
            if(mPendingPlay)
            {
                mPendingPlay = false;
                mPlayHandler.postDelayed(mPlayTask, 200);
            }
            else
            {
                LogManager.log(TAG, "Updating surface");
            }

        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogManager.log(TAG, "Surface created");
    }

    /**
     * Without a surface a video session cannot render, so it is stopped. Audio-only playback has
     * no display set and continues.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogManager.log(TAG, "Surface destroyed");

        if(mMediaPlayer != null && !mAudioOnlyStream)
        {
            stop();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //	Media Player Callbacks
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        LogManager.log(TAG, "onVideoSizeChanged called: width(" + width + "), height(" + height + ")");
        if (width == 0 || height == 0) {
            LogManager.error(TAG, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }

        Log.i(TAG, "Video Widht: " + width + " Video Height: " + height);

        mIsVideoSizeKnown = true;
        mVideoWidth = width;
        mVideoHeight = height;
        calculateVideoSize();
        // Set the new size according to the full screen flag
        setFullScreenMode(mFullscreenMode);
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        LogManager.log(TAG, "onPrepared called");
        mVideoWidth = mMediaPlayer.getVideoWidth();
        mVideoHeight = mMediaPlayer.getVideoHeight();

        if (mVideoWidth != 0 && mVideoHeight != 0) {
            mVideoSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        }

        LogManager.log(TAG, "Starting video from onPrepared - " + mIsVideoSizeKnown);
        startVideoPlayback();

    }

    /**
     * Every outgoing message carries mMessenger as replyTo. The result is false only on
     * RemoteException; seek and setBitrateToPlay use it to decide whether to set their busy flags.
     */
    private boolean sendMessageToService(int messageType, int parameter1, int parameter2) {

        Message msg = Message.obtain(null, messageType, parameter1, parameter2);
        msg.replyTo = mMessenger;

        try {
            mService.send(msg);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    private String getMediaServerPath()
    {
        // With no format arguments this returns the constant path as is.
        return String.format(RTSP_PATH);
    }

    /**
     * Returning true marks the error handled, so MediaPlayer skips onCompletion; that happens for
     * old sessions being closed and for stopped sessions. Real errors set mErrors, fire event 4
     * and return false, so onCompletion is also called.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if(mClosingPreviousSession)
        {
            LogManager.error(TAG, "Error while closing the previous session");
            return true;
        }
        else if(mMediaPlayer == null)
        {
            LogManager.error(TAG, "Error - Session already stopped");
            return true;
        }

        String errorCode;
        switch(what)
        {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                errorCode = "Media not valid for progressive playback";
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                errorCode = "Unknown media error";
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                errorCode = "Server died";
                break;
            default:
                errorCode = "Unknown";
                break;
        }

        mErrors = true;
        fireEvent(4);
        LogManager.error(TAG, "Error while playing. Error code: " + errorCode);
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percentBuffered) {
        mCurrentBufferingProgress = percentBuffered;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {

        // Code 1 returns right away without logging; every other code is logged and reported as
        // unhandled.
        if (what == 1) {
            return true;
        }

        String message;
        switch (what) {
            case 700:
                message = "Video track lagging";
                break;
            case 701:
                LogManager.log(TAG, "Rebuffering start event received");
                message = "Start Buffering";
                break;
            case 702:
                // End of buffering reuses event 6, the same event that ends rebuffering elsewhere.
                fireEvent(6);
                message = "End Buffering";
                break;
            case 800:
                message = "Bad interleaving";
                break;
            case 801:
                message = "Media not seekable";
                break;
            case 802:
                message = "Metadata update";
                break;
            default:
                message = "Unknown";
                break;
        }

        LogManager.error(TAG, "Media Info: " + message + " Code: " + what);

        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // A live stream should not complete. Unless a teardown is under way, the current variant
        // is requested again through recoverPlayback.
        if(isLive())
        {
            // This should never happen, but just in case, let's do a silent recover
            LogManager.error(TAG, "OnCompletion received for a live stream!");
            if(mClosingPreviousSession == false && mMediaPlayer != null)
            {
                LogManager.log(TAG, "Trying to recover...");
                recoverPlayback();
            }

            return;
        }

        mClosingPreviousSession = false;

        // For VOD, event 2 fires only if the service has already reported the end (message 19);
        // completions caused by errors or teardowns are ignored.
        if(mMediaPlayer != null && mPlaybackFinished)
        {
            LogManager.log(TAG, "OnCompletion");
            fireEvent(2);
        }
        else
        {
            LogManager.log(TAG, "OnCompleting called but ignored");
        }
    }

    /**
     * Same teardown as setBitrateToPlay, but it requests the current variant again and skips the
     * range and limit checks. It needs a loaded variant list.
     */
    private void recoverPlayback()
    {
        mClosingPreviousSession = true;
        if(mMediaPlayer != null)
        {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        initializeMediaPlayer();

        fireEvent(5);

        if(sendMessageToService(15, mAvailableBandwidths[mCurrentBitrate].getBitrate(),0))
        {
            mIsSwitchingBitrate = true;
        }
    }

    /**
     * Applies both the resolution and profile checks whether or not the protection flags are
     * enabled.
     */
    @Override
    public Boolean isBitrateSupported(int bitrateIndex)
    {
        if(bitrateIndex < 0 || bitrateIndex >= mAvailableBandwidths.length)
        {
            return false;
        }

        VariantItem item = mAvailableBandwidths[bitrateIndex];

        return isBitrateResolutionSupported(item) && isBitrateVideoCodecSupported(item);
    }

    private Boolean isBitrateResolutionSupported(VariantItem item)
    {
        // Returns true whenever density or video size is unknown, at 240 dpi, or for video up to
        // 800x600. Otherwise the variant's video size must fit the screen's longer and shorter
        // sides.
        if(mScreenDensity == 0 || item.getHeight() == 0 || item.getWidth() == 0 || mScreenDensity == 240 || (item.getWidth() <= 800 && item.getHeight() <= 600))
        {
            return true; // Avoid false results
        }

        // Treats the screen as landscape so the longer side is compared with the video width. On a
        // 1080x1920 screen, a 1920x1080 variant passes and a 2560x1440 variant fails.
        int screenWidth = mMaxScreenWidth, screenHeight = mMaxScreenHeight;

        if(screenWidth <= screenHeight)
        {
            int aux = screenWidth;
            screenWidth = screenHeight;
            screenHeight = aux;
        }

        return item.getWidth() <= screenWidth && item.getHeight() <= screenHeight;
    }

    private Boolean isBitrateVideoCodecSupported(VariantItem item)
    {
        // Only an empty profile or exactly "Baseline" passes; every other named profile is
        // rejected.
        if(item.getVideoProfile().length() > 0 && item.getVideoProfile().equals("Baseline") == false) {
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    public void setAkamaiAlgorithmValue(int bitrate)
    {
        if(bitrate >= 0)
        {
            mAkamaiStartingBitrate = bitrate;
        }
    }

    @Override
    public void mute()
    {
        MuteHelper.mute(mMediaPlayer);
    }

    @Override
    public void unmute()
    {
        MuteHelper.unmute(mMediaPlayer);
    }

    @Override
    public void setVideoBufferSize(int milliseconds)
    {
        Log.e(TAG, "The Buffer size is not modifiable for Hardware mode");
    }

    @Override
    public List<QualityLevel> getQualityLevels()
    {
        LogManager.error(TAG, "Not implemented in VideoPlayerViewHardware mode");
        return new ArrayList<QualityLevel>();
    }

    @Override
    public void setQualityLevel(int index)
    {
        LogManager.error(TAG, "Not implemented in VideoPlayerViewHardware mode");
    }

    /**
     * Maps HTTP status to the player's error code: 403 gives 3, other 400 to 599 statuses such as
     * 404 or 503 give 2, and everything else gives 1.
     */
    private int getErrorCode(int httpErrorCode)
    {
        if (httpErrorCode == 403)
        {
            return 3;
        }
        else if (httpErrorCode >= 400 && httpErrorCode < 600)
        {
            return 2;
        }
        else
        {
            return 1;
        }
    }

    //===================== Methods added for implementing the interface =====================

    @Override
    public void switchAudioTrack(int index)
    {

    }

    /**
     * Audio track selection is not supported in this mode: the index is always 0 and no track
     * groups are returned.
     */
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
    public long toUTC(int i)
    {
        return 0;
    }

    @Override
    public long fromUTC(int i)
    {
        return 0;
    }

    /**
     * Switch counters are not tracked here and always report 0.
     */
    @Override
    public int getBitratesSwitchesUp()
    {
        return 0;
    }

    @Override
    public int getBitratesSwitchesDown()
    {
        return 0;
    }

    @Override
    public long getCurrentPositionPeriodInMillis()
    {
        return 0;
    }

    /**
     * Touch events are not consumed, so they reach the parent views.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        return false;
    }

    @Override
    public boolean isAudioOnly()
    {
        return false;
    }
}
