// Stand-in for the comScore analytics SDK's streaming analytics (no registry serves the SDK):
// nothing is sent anywhere; it keeps the current playback session's metadata and logs, under the
// tag "comScore", each streaming notification it would send with the session's labels.
package com.comscore.streaming;

import android.util.Log;

import java.util.Collections;
import java.util.Map;

public class StreamingAnalytics {
    private static final String TAG = "comScore";
    private int session;
    private ContentMetadata metadata;

    public void createPlaybackSession() {
        session++;
        metadata = null;
        Log.i(TAG, "session " + session);
    }

    public void setMetadata(ContentMetadata metadata) {
        this.metadata = metadata;
        Log.i(TAG, "metadata " + labels());
    }

    public void notifyPlay() {
        notify("play");
    }

    public void notifyPause() {
        notify("pause");
    }

    public void notifyEnd() {
        notify("end");
    }

    public void notifyBufferStart() {
        notify("bufferStart");
    }

    public void notifyBufferStop() {
        notify("bufferStop");
    }

    public void notifySeekStart() {
        notify("seekStart");
    }

    public void notifyChangePlaybackRate(float rate) {
        notify("playbackRate " + rate);
    }

    private Map<String, String> labels() {
        return metadata == null ? Collections.emptyMap() : metadata.labels;
    }

    private void notify(String event) {
        Log.i(TAG, event + " session=" + session + " " + labels());
    }
}
