// Stand-in for the player engine's Metadata (outside code): the metadata entries of one sample,
// copied from androidx.media3's Metadata by the engine stand-in.
package com.akamai.amp.exoplayer2.metadata;

public final class Metadata {

    /** One metadata entry. */
    public interface Entry {
    }

    private final Entry[] entries;

    public Metadata(Entry... entries) {
        this.entries = entries;
    }

    public int length() {
        return entries.length;
    }

    public Entry get(int index) {
        return entries[index];
    }
}
