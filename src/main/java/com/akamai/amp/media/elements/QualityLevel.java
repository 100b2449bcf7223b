package com.akamai.amp.media.elements;

/**
 * One quality a stream offers: its bitrate (bits per second) and picture size.
 */
public class QualityLevel {
    private final int bitrate;
    private final int width;
    private final int height;

    public QualityLevel(int bitrate, int width, int height) {
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
    }

    public int getBitrate() { return bitrate; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
