/*
 * Plays a resource with Android's MediaPlayer. Each play releases any earlier player, builds a new
 * one, hooks prepared, error and completion listeners, and starts asynchronous preparation. The
 * prepared listener seeks, starts and fires 3. Until then, control calls do nothing and queries
 * return 0 or false. Completion sets the finished flag and fires 0, and errors fire 4 with code 1.
 */
package com.akamai.amp.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.media.mute.MuteHelper;
import com.akamai.amp.utils.LicenseManager;
import com.akamai.amp.utils.LogManager;

/**
 * The player view of the Native Basic engine: Android's MediaPlayer drawing into this view's
 * surface. Events: 3 playing, 4 error, 0 stopped.
 */
public class VideoPlayerViewNativeBasic extends VideoPlayerView {
    private static final String TAG = "VideoPlayerViewNativeBasic";

    private MediaPlayer mMediaPlayer;
    /**
     * True only between onPrepared and the next release, and it guards each call made on the
     * player.
     */
    private boolean mPrepared;
    /**
     * Set by completion and cleared by the next play; stop leaves it as it is.
     */
    private boolean mFinished;

    public VideoPlayerViewNativeBasic(Context context, LicenseManager licenseManager) {
        super(context, licenseManager);
    }

    @Override
    public void play(MediaResource mediaResource, final int startPosition) {
        super.play(mediaResource, startPosition);
        if (!shouldAllowPlayback())
            return;
        // Drops any earlier player so that one view holds at most one.
        release();
        mLastErrorCode = 0;
        mFinished = false;
        mMediaPlayer = new MediaPlayer();
        // Calls this view's mute or unmute, which reaches the new player through mMediaPlayer and
        // sets its volume before playback begins.
        MuteHelper.setCurrentMuteState(this);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                // startPosition is in seconds and seekTo takes milliseconds, so 12 becomes 12000;
                // 0 or less plays from the start.
                if (startPosition > 0)
                    mp.seekTo(startPosition * 1000);
                mp.start();
                fireEvent(3);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogManager.error(TAG, "MediaPlayer error " + what + "/" + extra);
                mLastErrorCode = 1;
                fireEvent(4);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mFinished = true;
                fireEvent(0);
            }
        });
        try {
            mMediaPlayer.setDataSource(mediaResource.getResourceUrl());
            SurfaceHolder holder = getHolder();
            // The display is attached only to a surface that already exists and is valid;
            // otherwise preparation goes ahead without one.
            if (holder.getSurface() != null && holder.getSurface().isValid())
                mMediaPlayer.setDisplay(holder);
            // The outcome arrives later through the listeners above, on the prepared or error
            // path.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad URL or a setup exception fires 4 at once, and the player stays unprepared.
            LogManager.error(TAG, "Cannot play " + mediaResource.getResourceUrl() + ": " + e);
            mLastErrorCode = 1;
            fireEvent(4);
        }
    }

    @Override
    public void playAudio(MediaResource mediaResource, int startPosition) {
        play(mediaResource, startPosition);
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Cleared even when no player existed, so the guards stay consistent.
        mPrepared = false;
    }

    @Override
    public void stop() {
        release();
        fireEvent(0);
    }

    @Override
    public void pause() {
        if (mPrepared)
            mMediaPlayer.pause();
    }

    @Override
    public void resume() {
        if (mPrepared)
            mMediaPlayer.start();
    }

    @Override
    public void seek(int seconds) {
        if (mPrepared)
            mMediaPlayer.seekTo(seconds * 1000);
    }

    @Override
    public void onPause() {
        // On activity resume, playback is not restarted; resume must be called.
        pause();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override public boolean isPlaying() { return mPrepared && mMediaPlayer.isPlaying(); }
    @Override public boolean isFinished() { return mFinished; }
    /**
     * Milliseconds truncated to whole seconds, so 90500 gives 90.
     */
    @Override public int getStreamDuration() { return mPrepared ? mMediaPlayer.getDuration() / 1000 : 0; }
    @Override public int getCurrentStreamPosition() { return (int) (getCurrentStreamPositionMS() / 1000); }
    @Override public long getCurrentStreamPositionMS() { return mPrepared ? mMediaPlayer.getCurrentPosition() : 0; }
    @Override public void mute() { MuteHelper.mute(mMediaPlayer); }
    @Override public void unmute() { MuteHelper.unmute(mMediaPlayer); }
}
