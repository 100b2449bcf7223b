// Stand-in for the SDK's native software renderer (an FFmpeg-based decoder and GL renderer in
// native code that cannot be had). It decodes nothing: a playback request is reported to the
// listeners as an error (event 4) and every statistic stays at zero.
package com.akamai.amp.media;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.akamai.amp.media.mute.IMuteable;

import java.nio.ShortBuffer;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PlayerRenderer implements GLSurfaceView.Renderer, IMuteable {
    private final Listeners<IPlayerEventsListener> listeners = new Listeners<>();
    private boolean error;
    private boolean fullScreen;

    public PlayerRenderer(Context context) { }

    @Override public void onSurfaceCreated(GL10 gl, EGLConfig config) { }
    @Override public void onSurfaceChanged(GL10 gl, int width, int height) { }
    @Override public void onDrawFrame(GL10 gl) { }
    @Override public void mute() { }
    @Override public void unmute() { }
    @Override public void setVolume(float volume) { }

    public void addEventsListener(IPlayerEventsListener l) { listeners.add(l); }
    public void removeEventsListener(IPlayerEventsListener l) { listeners.remove(l); }

    public boolean fireEvent(int eventID) {
        boolean result = true;
        for (IPlayerEventsListener l : listeners)
            result &= l.onPlayerEvent(eventID);
        return result;
    }

    public void playUrl(String url, boolean audioOnly, int startSeconds) {
        error = true;
        fireEvent(4);
    }

    public void delayedPlayback(String url, boolean audioOnly, int startSeconds) { playUrl(url, audioOnly, startSeconds); }
    public boolean isLoading() { return false; }
    public void delayedStop() { stop(); }
    public void stop() { fireEvent(0); }
    public void pause() { }
    public void resume() { }
    public void onDestroy() { }
    public void seekInternal(int seconds, int mode) { }
    public void seekToLive() { }
    public void switchBitrateUp() { }
    public void switchBitrateDown() { }
    public void setMaxBitrate(int max) { }
    public void setBitrateToPlay(int bitrate) { }
    public int getBitratesCount() { return 0; }
    public int getBitrateByIndex(int index) { return 0; }
    public int getIndexByBitrate(int bitrate) { return -1; }
    public boolean isPlaying() { return false; }
    public boolean isPaused() { return false; }
    public boolean isError() { return error; }
    public boolean isFinished() { return false; }
    public boolean isSeeking() { return false; }
    public boolean isAudioOnly() { return false; }
    public boolean isFullScreen() { return fullScreen; }
    public void toggleFullscreen() { fullScreen = !fullScreen; }
    public boolean isLive() { return false; }
    public double getTimePosition() { return 0; }
    public Date getTimePositionAsDate() { return null; }
    public double getDVRLength() { return 0; }
    public double getDuration() { return 0; }
    public long getCurrentBitrate() { return 0; }
    public double getBufferingPercentage() { return 0; }
    public long getBytesLoaded() { return 0; }
    public String getStreamsInfo() { return ""; }
    public int getVideoWidth() { return 0; }
    public int getVideoHeight() { return 0; }
    public int getBitratesSwitchesUp() { return 0; }
    public int getBitratesSwitchesDown() { return 0; }
    public int getRebuffers() { return 0; }
    public double getRebufferingTime() { return 0; }
    public float getFPS() { return 0; }
    public float getAvgFPS() { return 0; }
    public double getEncodedFPS() { return 0; }
    public int getLastMeasuredBandwidth() { return 0; }
    public String getNativeComponentVersion() { return "none"; }
    public void captureFrame(ShortBuffer buffer, int width, int height) { }
    public void clearRenderBuffer() { }
    public void setAdjustTimestamps(boolean adjust) { }
    public void setDisableDynamicAudioFeature(boolean disable) { }
    public void setDropWrongTimestampPacketsMode(int mode) { }
    public void setRebufferingMode(int mode) { }
    public void setRebufferingSize(int seconds) { }
    public void setDropFrames(boolean drop) { }
    public void setVideoQuality(int quality) { }
    public void setAvoidAudioOnlyStreams(boolean avoid) { }
    public void setUseBufferingWhenStarting(boolean enabled) { }
    public void setHLSStartingAlgorithm(int algorithm) { }
    public void setUseMultiThread(boolean enabled) { }
    public void setManualSwithing(boolean enabled) { }
    public void setDefaultAudioConfig(int sampleRate, int channels) { }
    public void setAkamaiAlgorithmValue(int value) { }
    public void setNetSessionMode(int mode) { }
}
