package com.akamai.amp.media;

/**
 * One bitrate of the stream as the {@link BitrateSelector} sees it. Each switch down from it
 * makes it less reliable: a switch up to it is granted only once it has been requested more
 * times than it failed.
 */
public class BitrateInfo {
    private final int bitrate;
    private final boolean audioOnly;
    private int failures;
    private int requests;

    public BitrateInfo(int bitrate, boolean audioOnly) {
        this.bitrate = bitrate;
        this.audioOnly = audioOnly;
    }

    public int getBitrate() {
        return bitrate;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    public void increaseReliability() {
        failures++;
        requests = 0;
    }

    public boolean switchRequested() {
        requests++;
        if (requests > failures) {
            requests = 0;
            return true;
        }
        return false;
    }
}
