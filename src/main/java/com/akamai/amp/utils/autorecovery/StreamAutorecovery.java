/*
 * Polls the stream's URL through a main-looper Handler. Each check downloads on its own thread and
 * posts the outcome back to the main thread, which compares it with down. Only then is the next
 * check scheduled, so checks never overlap and each interval runs from one result to the next
 * attempt.
 */
package com.akamai.amp.utils.autorecovery;

import android.os.Handler;
import android.os.Looper;

import com.akamai.amp.media.hls.httpdownloaders.HttpDownloader;
import com.akamai.amp.media.networking.IConnectionSwitchCallback;

/**
 * Checks a stream URL at a fixed rate (ms): when it stops answering the callback gets
 * onDisconnect, when it answers again onConnect.
 */
public class StreamAutorecovery {
    private final IConnectionSwitchCallback callback;
    private final String url;
    private final long attemptRate;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean down;
    /**
     * Volatile and checked in the posted result, because removeCallbacksAndMessages cannot cancel
     * a download already running on its thread, whose post may still arrive after stop().
     */
    private volatile boolean stopped;

    public StreamAutorecovery(IConnectionSwitchCallback callback, String url, long attemptRate) {
        this.callback = callback;
        this.url = url;
        this.attemptRate = attemptRate;
        handler.postDelayed(this::check, attemptRate);
    }

    /**
     * Stops checking the stream; no further callbacks are delivered.
     */
    public void stop() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void check() {
        new Thread(() -> {
            boolean up = HttpDownloader.downloadString(url) != null;
            HttpDownloader.fetchLatestExceptionAndNullify();
            handler.post(() -> {
                if (stopped) {
                    return;
                }
                // Only changes are reported: a first failure reports onDisconnect, repeated
                // failures stay silent, and the first success after that reports onConnect.
                if (!up && !down) {
                    down = true;
                    callback.onDisconnect();
                } else if (up && down) {
                    down = false;
                    callback.onConnect();
                }
                handler.postDelayed(this::check, attemptRate);
            });
        }).start();
    }
}
