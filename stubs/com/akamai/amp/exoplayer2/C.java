// Stand-in for the player engine's C constants (an ExoPlayer 2.11-lineage engine that is outside
// code): the values of androidx.media3's C.
package com.akamai.amp.exoplayer2;

public final class C {
    public static final int INDEX_UNSET = androidx.media3.common.C.INDEX_UNSET;
    public static final long TIME_UNSET = androidx.media3.common.C.TIME_UNSET;
    public static final int TYPE_DASH = androidx.media3.common.C.CONTENT_TYPE_DASH;
    public static final int TYPE_SS = androidx.media3.common.C.CONTENT_TYPE_SS;
    public static final int TYPE_HLS = androidx.media3.common.C.CONTENT_TYPE_HLS;
    public static final int TYPE_OTHER = androidx.media3.common.C.CONTENT_TYPE_OTHER;
    public static final int SELECTION_FLAG_FORCED = androidx.media3.common.C.SELECTION_FLAG_FORCED;

    private C() { }
}
