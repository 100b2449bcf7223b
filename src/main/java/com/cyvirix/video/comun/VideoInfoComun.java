package com.cyvirix.video.comun;

/** What is known of the video that plays, shared across the app: its length, in ms. */
public final class VideoInfoComun {
    public static volatile long videoLength;

    private VideoInfoComun() {
    }

    public static void setVideoLength(long length) {
        videoLength = length;
    }
}
