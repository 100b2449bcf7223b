// Stand-in for the player engine's Log (outside code): androidx.media3's Log.
package com.akamai.amp.exoplayer2.util;

public final class Log {
    public static void d(String tag, String message) {
        androidx.media3.common.util.Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        androidx.media3.common.util.Log.e(tag, message);
    }

    private Log() { }
}
