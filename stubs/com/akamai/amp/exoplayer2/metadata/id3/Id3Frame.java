// Stand-in for the player engine's Id3Frame (outside code), with the engine's getValue()
// addition: an ID3 frame's id and its text value.
package com.akamai.amp.exoplayer2.metadata.id3;

import com.akamai.amp.exoplayer2.metadata.Metadata;

public class Id3Frame implements Metadata.Entry {
    public final String id;
    private final String value;

    public Id3Frame(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
