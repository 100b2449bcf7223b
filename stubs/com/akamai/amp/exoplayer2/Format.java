// Stand-in for the player engine's Format (outside code): the fields of androidx.media3's Format.
package com.akamai.amp.exoplayer2;

public final class Format {
    public static final int NO_VALUE = androidx.media3.common.Format.NO_VALUE;

    /**
     * Only these seven fields are copied; the engine's Format also has public fields such as
     * sampleMimeType and codecs.
     */
    public final String id;
    public final String label;
    public final String language;
    public final int bitrate;
    public final int width;
    public final int height;
    public final float frameRate;
    final androidx.media3.common.Format format;

    public Format(androidx.media3.common.Format format) {
        this.format = format;
        id = format.id;
        label = format.label;
        language = format.language;
        bitrate = format.bitrate;
        width = format.width;
        height = format.height;
        frameRate = format.frameRate;
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, int selectionFlags, String language) {
        return new Format(new androidx.media3.common.Format.Builder().setId(id).setSampleMimeType(sampleMimeType)
                .setSelectionFlags(selectionFlags).setLanguage(language).build());
    }

    public androidx.media3.common.Format toMedia3() {
        return format;
    }
}
