/*
 * Base player view that each decoding engine extends. It stores the media resource handed to play
 * and gates each start on the licence manager. It sends events to the registered listeners and
 * folds their boolean answers together, so one refusal holds the announced action. The surface and
 * pause/resume callbacks reach GLSurfaceView only after setRenderer has been called. Error codes
 * start at zero in initialize, are read back through getLastErrorCode and isError, and the licence
 * check writes its code before firing event 4.
 */
package com.akamai.amp.media;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.akamai.amp.exoplayer2.source.TrackGroupArray;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.elements.QualityLevel;
import com.akamai.amp.media.errors.IErrorBeacon;
import com.akamai.amp.media.mute.IMuteable;
import com.akamai.amp.utils.AbortListener;
import com.akamai.amp.utils.LicenseManager;
import com.akamai.amp.utils.LogManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The player view of one decoding engine, as the {@link VideoPlayerContainer} and the host see it.
 * Each engine overrides what it supports; the rest reports "nothing" (0, false, null, empty).
 * Event ids: 0 stopped, 2 position, 3 playing, 4 error (see getLastErrorCode), 5/6 rebuffering
 * start/end, 7/8 bitrate switch requested/done, 9 playback requested, 14 load requested (a
 * listener returning false holds it), 23 destroyed.
 */
public abstract class VideoPlayerView extends GLSurfaceView implements IMuteable {
    private static final String TAG = "VideoPlayerView";

    /** Error code of a playback refused by the licence check. */
    public static final int ERROR_LICENSE = 7;

    /**
     * May be null; shouldAllowPlayback then refuses every playback.
     */
    protected LicenseManager mLicenseManager;
    protected MediaResource mMediaResource;
    protected int mVideoWidth;
    protected int mVideoHeight;
    /**
     * Zero means no error, since isError tests this against zero; shouldAllowPlayback sets
     * ERROR_LICENSE.
     */
    protected int mLastErrorCode;
    protected int mLastHttpErrorCode;
    /**
     * Zero means not fullscreen, per isFullScreen; setFullScreenMode writes it directly.
     */
    protected int mFullscreenMode;
    /**
     * Returned by both getBandwidth and getLastMeasuredBandwidth; it stays 0 unless a subclass
     * writes it.
     */
    protected int mLastReportedBandwidth;
    protected int mLastPlayingPosition = -1;
    protected boolean mLoadWasInterruptedByPlugin;
    protected boolean mResumingAfterActivityResume;
    protected boolean mDebuggingActive;

    /**
     * Copy-on-write, so a listener may add or remove listeners while an event is being fired
     * without breaking the loop.
     */
    private final Listeners<IPlayerEventsListener> mEventsListeners = new Listeners<>();
    private ISegmentInfoListener mSegmentInfoListener;
    protected IErrorBeacon mErrorBeacon;
    /**
     * Bound to the main looper so the stop in sendAbortRequest runs on the UI thread, whichever
     * thread asked.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by setRenderer and never cleared; it guards every surface and lifecycle callback
     * below.
     */
    private boolean mHasRenderer;

    public VideoPlayerView(Context context, LicenseManager licenseManager) {
        super(context);
        mLicenseManager = licenseManager;
        // initialize runs inside this constructor, before a subclass's field initializers and
        // constructor body, so an override must not rely on subclass fields being set yet.
        initialize(context);
    }

    protected void initialize(Context context) {
        mLastErrorCode = 0;
        mLastHttpErrorCode = 0;
    }

    //===================== Playback entry points =====================

    public void play(MediaResource mediaResource, int startPosition) {
        // The base only records the resource so getStreamUrl works; engines override this to start
        // decoding.
        mMediaResource = mediaResource;
    }

    public void play(MediaResource mediaResource) {
        play(mediaResource, 0);
    }

    public void playAudio(MediaResource mediaResource, int startPosition) {
        mMediaResource = mediaResource;
    }

    /**
     * Every engine asks this before it starts a playback. A refusal sets the licence error code
     * and fires the error event.
     */
    protected boolean shouldAllowPlayback() {
        // A missing licence manager counts as a refusal, not as a pass.
        if (mLicenseManager != null && mLicenseManager.isPlaybackAllowed())
            return true;
        // The code is set before the event so listeners reacting to event 4 read ERROR_LICENSE
        // from getLastErrorCode.
        mLastErrorCode = ERROR_LICENSE;
        fireEvent(4);
        return false;
    }

    //===================== Events =====================

    public void addEventsListener(IPlayerEventsListener listener) {
        // Null and already registered listeners are ignored, so a listener is told of each event
        // at most once.
        if (listener != null && !mEventsListeners.contains(listener))
            mEventsListeners.add(listener);
    }

    public void removeEventsListener(IPlayerEventsListener listener) {
        mEventsListeners.remove(listener);
    }

    public void setSegmentInfoListener(ISegmentInfoListener listener) {
        mSegmentInfoListener = listener;
    }

    /** Tells the segment info listener which segment plays and the offset (ms) within it. */
    public void notifySegmentInfo(String segmentUrl, int offset) {
        if (mSegmentInfoListener != null)
            mSegmentInfoListener.onPlayerExtendedEvent(2, segmentUrl, offset);
    }

    public void setErrorBeacon(IErrorBeacon errorBeacon) {
        mErrorBeacon = errorBeacon;
    }

    /**
     * @return false when a listener holds the action the event announces
     */
    protected boolean fireEvent(int eventID) {
        boolean result = true;
        // Every listener is called even after one returns false, because &= does not
        // short-circuit; answers true, false, true give false.
        for (IPlayerEventsListener l : mEventsListeners)
            result &= l.onPlayerEvent(eventID);
        return result;
    }

    protected boolean fireExtendedEvent(int eventID, int param1, int param2) {
        boolean result = true;
        for (IPlayerEventsListener l : mEventsListeners)
            result &= l.onPlayerExtendedEvent(eventID, param1, param2);
        return result;
    }

    /**
     * Listeners that keep the interface's default answer true here, so only those that override it
     * can hold a data event.
     */
    protected boolean fireExtendedEvent(int eventID, String segmentUrl, byte[] data) {
        boolean result = true;
        for (IPlayerEventsListener l : mEventsListeners)
            result &= l.onPlayerExtendedEvent(eventID, segmentUrl, data);
        return result;
    }

    /**
     * Stops the playback on the main thread when asked to abort, then tells the listener.
     */
    public void sendAbortRequest(final boolean abort, final AbortListener listener) {
        // A false abort does nothing, and the listener is not called.
        if (!abort)
            return;
        // Posted even when already on the main thread, so stop runs after the current message
        // rather than inside the caller.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                stop();
                if (listener != null)
                    listener.abortActionCompleted();
            }
        });
    }

    protected void postDebugData() {
        // Position is in seconds, as getCurrentStreamPosition returns it.
        LogManager.log(TAG, "Debug: " + getStreamsInfo() + " position " + getCurrentStreamPosition()
                + "s, bitrate " + getCurrentBitrate() + ", error " + mLastErrorCode + "/" + mLastHttpErrorCode);
    }

    /** Logs the parameters the playback starts with. */
    protected void loadServerParameters() {
        LogManager.log(TAG, "Starting " + getStreamUrl() + " with error codes reset");
    }

    public int getLastErrorCode() {
        return mLastErrorCode;
    }

    public int getLastHttpErrorCode() {
        return mLastHttpErrorCode;
    }

    public String getStreamUrl() {
        return mMediaResource != null ? mMediaResource.getResourceUrl() : null;
    }

    /**
     * Without an override the timeline is the stream itself.
     */
    public int getCurrentTimelinePosition() {
        return getCurrentStreamPosition();
    }

    public int getTimelineDuration() {
        // Live streams report the DVR window, cast to int, instead of the stream duration; the
        // base values give 0 either way.
        return isLive() ? (int) getDVRLength() : getStreamDuration();
    }

    //===================== Lifecycle =====================

    public void onDestroy() {
        // Only announces event 23 to listeners; the base does not stop playback here.
        fireEvent(23);
    }

    // Engines that draw into the surface themselves set no GL renderer: the view is then a plain
    // surface, and GLSurfaceView's GL thread (which exists only with a renderer) is left alone.

    @Override
    public void setRenderer(Renderer renderer) {
        // GLSurfaceView.setRenderer throws when a renderer is already set, so the flag is raised
        // only after the call succeeded.
        super.setRenderer(renderer);
        mHasRenderer = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Without a renderer GLSurfaceView has no GL thread to hand the surface to, so the call is
        // dropped.
        if (mHasRenderer)
            super.surfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mHasRenderer)
            super.surfaceChanged(holder, format, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mHasRenderer)
            super.surfaceDestroyed(holder);
    }

    @Override
    public void onPause() {
        // GLSurfaceView's onPause and onResume act on its GL thread, which exists only once a
        // renderer is set.
        if (mHasRenderer)
            super.onPause();
    }

    @Override
    public void onResume() {
        if (mHasRenderer)
            super.onResume();
    }

    //===================== Engine API: each engine overrides what it supports =====================

    public void stop() { }
    public void pause() { }
    public void resume() { }
    public void seek(int seconds) { }
    public void seek(long milliseconds) { }
    public void seekToLive() { }
    public void mute() { }
    public void unmute() { }
    public void setVolume(float volume) { }
    public boolean isPlaying() { return false; }
    public boolean isPaused() { return false; }
    public boolean isSeeking() { return false; }
    public boolean isFinished() { return false; }
    /**
     * Any nonzero code counts as an error, including ERROR_LICENSE.
     */
    public boolean isError() { return mLastErrorCode != 0; }
    public boolean isLive() { return false; }
    public boolean isAudioOnly() { return false; }
    public boolean isFullScreen() { return mFullscreenMode != 0; }
    public boolean isRebuffering() { return false; }
    public int getStreamDuration() { return 0; }
    public int getCurrentStreamPosition() { return 0; }
    /**
     * Built from whole seconds, so 12 s gives 12000 ms and sub-second precision is lost unless an
     * engine overrides it.
     */
    public long getCurrentStreamPositionMS() { return getCurrentStreamPosition() * 1000L; }
    public long getCurrentPositionPeriodInMillis() { return getCurrentStreamPositionMS(); }
    public Date getCurrentStreamPositionAsDate() { return null; }
    public int getPositionInDVR() { return 0; }
    public long getDVRLength() { return 0; }
    public long toUTC(int playbackTime) { return 0; }
    public long fromUTC(int utcTime) { return 0; }
    public int getBufferingPercentage() { return 0; }
    public long getBytesLoaded() { return 0; }
    public long getCurrentBitrate() { return 0; }
    public int getBitratesCount() { return 0; }
    public int getBitrateByIndex(int index) { return 0; }
    /**
     * -1 means the bitrate is not among the known bitrates.
     */
    public int getIndexByBitrate(int bitrate) { return -1; }
    public Boolean isBitrateSupported(int bitrateIndex) { return false; }
    public int getBitratesSwitchesUp() { return 0; }
    public int getBitratesSwitchesDown() { return 0; }
    public int getBandwidth() { return mLastReportedBandwidth; }
    public int getLastMeasuredBandwidth() { return mLastReportedBandwidth; }
    public int getRebuffers() { return 0; }
    public double getRebufferingTime() { return 0; }
    public float getFPS() { return 0; }
    public float getAvgFPS() { return 0; }
    public float getEncodedFPS() { return 0; }
    public int getVideoWidth() { return mVideoWidth; }
    public int getVideoHeight() { return mVideoHeight; }
    public long getLastPTS() { return 0; }
    public String getCurrentSegmentUrl() { return null; }
    public String getStreamsInfo() { return ""; }
    public String about() { return ""; }
    public String getVersionDescription() { return ""; }
    public int getFullScreenMode() { return mFullscreenMode; }
    /**
     * A new empty list on each call, so callers may change it without touching the view.
     */
    public List<QualityLevel> getQualityLevels() { return new ArrayList<>(); }
    public TrackGroupArray getAvailableAudioTracks() { return null; }
    /**
     * -1 means no audio track is selected or known.
     */
    public int getCurrentAudioTrackIndex() { return -1; }
    public void switchAudioTrack(int index) { }
    public void switchBitrateUp() throws Exception { }
    public void switchBitrateDown() throws Exception { }
    public void setBitrateToPlay(int index) throws Exception { }
    public void setQualityLevel(int index) { }
    public void setStartingBitrateIndex(int index) { }
    public void setMaxBitrate(int maxBitrate) { }
    public void setManualSwitching(boolean enabled) { }
    public void setVideoBufferSize(int size) { }
    public void setVideoQuality(int quality) { }
    public void setFullScreen(boolean fullScreen) { }
    /**
     * The only fullscreen setter with an effect in the base; setFullScreen does nothing unless
     * overridden.
     */
    public void setFullScreenMode(int mode) { mFullscreenMode = mode; }
    public void setNetSessionMode(int mode) { }
    public void setHLSStartingAlgorithm(int algorithm) { }
    public void setAkamaiAlgorithmValue(int value) { }
    public void setRebufferingMode(int mode) { }
    public void setRebufferingSize(int seconds) { }
    public void setUseBufferingWhenStarting(boolean enabled) { }
    public void setUseMultiThread(boolean enabled) { }
    public void setAdjustTimestamps(boolean adjust) { }
    public void setAvoidAudioOnlyStreams(boolean avoid) { }
    public void setAvoidIncompatibleVideoProfiles(boolean avoid) { }
    public void setAvoidIncompatibleVideoResolutions(boolean avoid) { }
    public void setDefaultAudioConfig(int sampleRate, int channels) { }
    public void setDisableDynamicAudioFeature(boolean disable) { }
    public void setDropFrames(boolean drop) { }
    public void setDropWrongTimestampPacketsMode(int mode) { }
    public void setForceFormatChange(boolean enabled) { }
    public void setHardwareSeekingProtection(boolean enabled) { }
    public void clearRenderBuffer() { }
}
