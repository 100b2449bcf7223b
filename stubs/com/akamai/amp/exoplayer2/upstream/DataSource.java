// Stand-in for the player engine's DataSource (outside code): its factory hands
// androidx.media3's data source factory to the media sources.
package com.akamai.amp.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
        androidx.media3.datasource.DataSource.Factory toMedia3();
    }
}
