// Stand-in for the player engine's MimeTypes (outside code).
package com.akamai.amp.exoplayer2.util;

public final class MimeTypes {
    public static final String APPLICATION_M3U8 = androidx.media3.common.MimeTypes.APPLICATION_M3U8;

    private MimeTypes() { }
}
