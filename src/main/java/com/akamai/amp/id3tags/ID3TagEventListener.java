package com.akamai.amp.id3tags;

/**
 * Told of each ID3 tag found in the playing stream.
 */
public interface ID3TagEventListener {
    void onFoundID3TagData(ID3TagData id3TagData);
}
