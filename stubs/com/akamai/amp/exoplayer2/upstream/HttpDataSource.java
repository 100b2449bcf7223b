// Stand-in for the player engine's HttpDataSource (outside code).
package com.akamai.amp.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {
    interface Factory extends DataSource.Factory {
        @Override
        androidx.media3.datasource.HttpDataSource.Factory toMedia3();
    }
}
