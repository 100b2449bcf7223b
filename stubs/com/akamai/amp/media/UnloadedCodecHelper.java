// Stand-in base of the SDK's native decoders (native code that cannot be had): their native library is
// never loaded (isLibraryLoaded() is false), so the engine reports the stream as unplayable.
package com.akamai.amp.media;

import android.view.Surface;

import com.akamai.amp.media.hls.PlayingSegmentInfo;

abstract class UnloadedCodecHelper implements IPlayerCodecHelper {
    @Override public boolean isLibraryLoaded() { return false; }
    @Override public void initEventCallbacks() { }
    @Override public void initNativeEngine() { }
    @Override public void setOnStreamPropertiesChange(IStreamPropertiesChange listener) { }
    @Override public void setSurface(Surface surface) { }
    @Override public boolean createStreamingMediaPlayer() { return false; }
    @Override public boolean enqueueBuffer(String url, byte[] buffer, boolean markDiscontinuity, boolean formatChange,
                                           int playlistId, boolean discontinuity, int bandwidth, int segmentNumber) { return false; }
    @Override public void clearBuffer() { }
    @Override public int getBufferInQueue() { return 0; }
    @Override public long getBitrateOfLastSegmentPushed() { return 0; }
    @Override public int getCurrentPosition(PlayingSegmentInfo info) { return -1; }
    @Override public long getTimePosition() { return 0; }
    @Override public void setPlayingPauseState(boolean playing) { }
    @Override public void releasePlayer() { }
    @Override public void shutdownNativeMediaEngine() { }
    @Override public void close() { }
    @Override public void mute() { }
    @Override public void unmute() { }
    @Override public void setVolume(float volume) { }
}
