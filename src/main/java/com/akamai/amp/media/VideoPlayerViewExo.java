/*
 * Puts an Exo engine wrapper behind the player-view API, and passes nearly every playback, seek,
 * bitrate, quality and audio-track call straight to that wrapper. The wrapper gets the surface
 * holder when the view is built and again when the surface is created, and stores the video size
 * through a callback. play runs the base class's checks and then the licence check before handing
 * the resource to the wrapper. Only a resource that passed that check lets onResume reach the
 * engine. Engine events come back through onPlayerStateChanged and onPlayerError, which share an
 * in-error flag so the error beacon hears of a recovery only after an error.
 */
package com.akamai.amp.media;

import android.view.SurfaceHolder;

import com.akamai.amp.exoplayer2.ExoPlaybackException;
import com.akamai.amp.exoplayer2.Player;
import com.akamai.amp.exoplayer2.metadata.MetadataOutput;
import com.akamai.amp.exoplayer2.source.MediaSourceEventListener;
import com.akamai.amp.exoplayer2.source.TrackGroupArray;
import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.elements.QualityLevel;
import com.akamai.amp.media.exowrapper2.ExoWrapper;
import com.akamai.amp.utils.LicenseManager;

import java.util.List;

/**
 * The player view of the Exo engine: an {@link ExoWrapper} drawing into this view's surface.
 * The engine's state changes become the view's events (3 playing, 4 error, 0 stopped).
 */
public class VideoPlayerViewExo extends VideoPlayerView implements Player.EventListener, MediaSourceEventListener {

    /** Told of the video's size once the engine knows it. */
    public interface VideoStatsEvents {
        void videoSizeChanged(int width, int height);
    }

    /**
     * The one engine for this view's lifetime, created in the constructor and released in
     * onDestroy.
     */
    private final ExoWrapper mExoWrapper;
    /**
     * True from an engine error until playback is next ready and playing, and only then does the
     * beacon hear of a recovery.
     */
    private boolean mInError;
    /** Set once the licence check let a resource play; the engine is resumed only then. */
    private boolean mPlaybackAllowed;

    public VideoPlayerViewExo(VideoPlayerContainer container, LicenseManager licenseManager, Player.EventListener exoEventsListener) {
        super(container.getContext(), licenseManager);
        // The listener passed in goes to the wrapper itself, while this view registers separately
        // as the wrapper's error listener below.
        mExoWrapper = new ExoWrapper(getContext(), exoEventsListener);
        mExoWrapper.setVideoPlayerContainer(container);
        mExoWrapper.setVideoPlayerAsErrorListener(this);
        // Stores the engine-reported size in the base class's width and height fields, so the view
        // knows the video's dimensions once the engine does.
        mExoWrapper.setVideoSizeEvents(new VideoStatsEvents() {
            @Override
            public void videoSizeChanged(int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
            }
        });
        // The holder is given now and again in surfaceCreated, since the surface may not exist yet
        // when the view is built; later size changes and destruction are not passed on.
        mExoWrapper.setSurfaceHolder(getHolder());
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mExoWrapper.setVideoSurfaceHolder(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) { }
        });
    }

    @Override
    public void play(MediaResource mediaResource, int startPosition) {
        super.play(mediaResource, startPosition);
        // If the licence check refuses, nothing below runs, so the engine is not started and
        // mPlaybackAllowed keeps its earlier value.
        if (!shouldAllowPlayback())
            return;
        mPlaybackAllowed = true;
        // Clears the code left by an earlier failure before the new resource starts; onPlayerError
        // sets it to 1.
        mLastErrorCode = 0;
        fireEvent(9);
        mExoWrapper.play(mediaResource, startPosition);
    }

    @Override
    public void playAudio(MediaResource mediaResource, int startPosition) {
        // Audio goes down the same path as video.
        play(mediaResource, startPosition);
    }

    /** Prepares the current resource again, e.g. after the connection came back. */
    public void preparePlayback() {
        // The same licence gate as play, so a re-prepare cannot skip it.
        if (!shouldAllowPlayback())
            return;
        mExoWrapper.preparePlayback();
    }

    public int getPlaybackState() {
        return mExoWrapper.getPlaybackState();
    }

    public void setID3MetadataListener(MetadataOutput listener) {
        mExoWrapper.setMetadataListener(listener);
    }

    //===================== Engine events =====================

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only a ready state with play-when-ready counts as playing. For example, (true,
        // STATE_READY) after an error reports recovery and fires 3, while (false, STATE_READY) or
        // a buffering state fires nothing.
        if (playbackState == Player.STATE_READY && playWhenReady) {
            if (mInError && mErrorBeacon != null)
                mErrorBeacon.onPlaybackBackNormal();
            mInError = false;
            fireEvent(3);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Every engine error gets code 1 whatever its cause, and the flag makes the next
        // ready-and-playing state report recovery.
        mInError = true;
        mLastErrorCode = 1;
        if (mErrorBeacon != null)
            mErrorBeacon.onErrorTriggered();
        fireEvent(4);
    }

    //===================== Lifecycle =====================

    @Override
    public void onPause() {
        mExoWrapper.onPause();
    }

    @Override
    public void onResume() {
        // A view whose resource never passed the licence check leaves the engine asleep on
        // activity resume.
        if (!mPlaybackAllowed)
            return;
        mExoWrapper.setIsOnResume();
        mExoWrapper.onResume();
    }

    @Override
    public void onDestroy() {
        // The engine is released before the base class's own teardown.
        mExoWrapper.onDestroy();
        super.onDestroy();
    }

    //===================== Engine API =====================

    @Override public void stop() { mExoWrapper.stop(); fireEvent(0); }
    @Override public void pause() { mExoWrapper.pause(); }
    @Override public void resume() { mExoWrapper.resume(); }
    @Override public void seek(int seconds) { mExoWrapper.seekToSeconds(seconds); }
    @Override public void seek(long milliseconds) { mExoWrapper.seekToMillis(milliseconds); }
    @Override public void seekToLive() { mExoWrapper.seekToDefaultPosition(); }
    @Override public void mute() { mExoWrapper.mute(); }
    @Override public void unmute() { mExoWrapper.unmute(); }
    @Override public void setVolume(float volume) { mExoWrapper.setVolume(volume); }
    /**
     * Playing and paused both need STATE_READY and differ only in play-when-ready, so a buffering
     * or idle engine is neither.
     */
    @Override public boolean isPlaying() { return getPlaybackState() == Player.STATE_READY && mExoWrapper.getPlayWhenReady(); }
    @Override public boolean isPaused() { return getPlaybackState() == Player.STATE_READY && !mExoWrapper.getPlayWhenReady(); }
    /**
     * Ended counts as finished only while a resource is set.
     */
    @Override public boolean isFinished() { return getPlaybackState() == Player.STATE_ENDED && mMediaResource != null; }
    @Override public boolean isLive() { return mExoWrapper.isLive(); }
    @Override public int getStreamDuration() { return mExoWrapper.getDurationSeconds(); }
    @Override public int getCurrentStreamPosition() { return mExoWrapper.getCurrentPositionSeconds(); }
    @Override public long getCurrentStreamPositionMS() { return mExoWrapper.getCurrentPositionMillis(); }
    @Override public long getCurrentPositionPeriodInMillis() { return mExoWrapper.getCurrentPositionPeriod(); }
    @Override public int getBufferingPercentage() { return mExoWrapper.getBufferedPercentage(); }
    @Override public long getCurrentBitrate() { return mExoWrapper.getCurrentBitrate(); }
    @Override public int getBitratesCount() { return mExoWrapper.getBitratesCount(); }
    @Override public int getBitrateByIndex(int index) { return mExoWrapper.getBitrateByIndex(index); }
    @Override public int getIndexByBitrate(int bitrate) { return mExoWrapper.getIndexByBitRate(bitrate); }
    @Override public void setBitrateToPlay(int index) { mExoWrapper.setBitrateIndexForPlay(index); }
    @Override public void setMaxBitrate(int maxBitrate) { mExoWrapper.setMaxBitrate(maxBitrate); }
    @Override public List<QualityLevel> getQualityLevels() { return mExoWrapper.getQualityLevels(); }
    @Override public void setQualityLevel(int index) { mExoWrapper.setQualityLevel(index); }
    @Override public TrackGroupArray getAvailableAudioTracks() { return mExoWrapper.getAudioTrackArray(); }
    @Override public void switchAudioTrack(int index) { mExoWrapper.selectAudioTrack(index); }
    @Override public int getCurrentAudioTrackIndex() { return mExoWrapper.getCurrentAudioTrackIndex(); }
    /**
     * The wrapper's protocol turned into text with String.valueOf.
     */
    @Override public String getStreamsInfo() { return String.valueOf(mExoWrapper.getProtocol()); }
}
