// Stand-in for the SDK's native codec helper interface (native code that cannot be had): what the
// Hardware Advanced engine asks of a decoder.
package com.akamai.amp.media;

import android.view.Surface;

import com.akamai.amp.media.hls.PlayingSegmentInfo;
import com.akamai.amp.media.mute.IMuteable;

public interface IPlayerCodecHelper extends IMuteable {
    boolean isLibraryLoaded();
    void initEventCallbacks();
    void initNativeEngine();
    void setOnStreamPropertiesChange(IStreamPropertiesChange listener);
    void setSurface(Surface surface);
    boolean createStreamingMediaPlayer();
    boolean enqueueBuffer(String url, byte[] buffer, boolean markDiscontinuity, boolean formatChange,
                          int playlistId, boolean discontinuity, int bandwidth, int segmentNumber);
    void clearBuffer();
    int getBufferInQueue();
    long getBitrateOfLastSegmentPushed();
    int getCurrentPosition(PlayingSegmentInfo info);
    long getTimePosition();
    void setPlayingPauseState(boolean playing);
    void releasePlayer();
    void shutdownNativeMediaEngine();
    void close();
}
