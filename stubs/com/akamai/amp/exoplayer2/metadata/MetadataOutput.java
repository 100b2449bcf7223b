// Stand-in for the player engine's MetadataOutput (outside code).
package com.akamai.amp.exoplayer2.metadata;

public interface MetadataOutput {
    void onMetadata(Metadata metadata);
}
