// Stand-in for the native HLS client's variant record (native code that cannot be had): one
// variant of a master playlist, ordered by bitrate.
package com.akamai.amp.media.hls;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable variant record (bitrate, size, codecs, profile) that sorts by bitrate alone, so equal
 * bitrates compare as equal; the Parcel form writes and reads the six fields in the same order.
 */
public class VariantItem implements Parcelable, Comparable<VariantItem> {
    private final int bitrate;
    private final int width;
    private final int height;
    private final String videoCodec;
    private final String audioCodec;
    private final String videoProfile;

    public VariantItem(int bitrate, int width, int height, String videoCodec, String audioCodec, String videoProfile) {
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.videoCodec = videoCodec;
        this.audioCodec = audioCodec;
        this.videoProfile = videoProfile;
    }

    public int getBitrate() { return bitrate; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getVideoCodec() { return videoCodec; }
    public String getAudioCodec() { return audioCodec; }
    public String getVideoProfile() { return videoProfile; }

    @Override
    public int compareTo(VariantItem other) {
        return Integer.compare(bitrate, other.bitrate);
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(bitrate);
        out.writeInt(width);
        out.writeInt(height);
        out.writeString(videoCodec);
        out.writeString(audioCodec);
        out.writeString(videoProfile);
    }

    public static final Creator<VariantItem> CREATOR = new Creator<VariantItem>() {
        @Override
        public VariantItem createFromParcel(Parcel in) {
            return new VariantItem(in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public VariantItem[] newArray(int size) {
            return new VariantItem[size];
        }
    };
}
