// Stand-in for the software engine's native media engine (native code that cannot be had): the
// state its workers share and report to. It plays nothing.
package com.akamai.amp.media.decoder;

public class MediaEngine {
    public static final int MEDIA_STATE_PAUSED = 2;

    public volatile boolean masterIsDown;
    public volatile boolean masterIsReady;
    public volatile long masterSampleTime;
    public volatile long masterSampleTimestamp;
    public android.view.Surface surface;

    public void onStartBuffering() { }
    public void onEndBuffering() { }
    public void onPlaybackFinished() { }
    public void onAudioPropertiesChange(int channels, int sampleRate, int bitrate) { }
    public void onVideoPropertiesChange(int width, int height, int frameRate, int bitrateIndex) { }
}
