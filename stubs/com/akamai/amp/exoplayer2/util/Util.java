// Stand-in for the player engine's Util (outside code): content type and DRM scheme lookups of
// androidx.media3's Util.
package com.akamai.amp.exoplayer2.util;

import android.net.Uri;
import android.os.Build;

import java.util.UUID;

public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    public static int inferContentType(Uri uri) {
        return androidx.media3.common.util.Util.inferContentType(uri);
    }

    /** @param fileName a name or extension such as ".m3u8" */
    public static int inferContentType(String fileName) {
        return androidx.media3.common.util.Util.inferContentType(Uri.parse("file:///x" + fileName));
    }

    public static UUID getDrmUuid(String scheme) {
        return androidx.media3.common.util.Util.getDrmUuid(scheme);
    }

    private Util() { }
}
