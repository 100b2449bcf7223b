// Stand-in for the player engine's FileDataSource (outside code): androidx.media3's.
package com.akamai.amp.exoplayer2.upstream;

public final class FileDataSource {
    public static final class Factory implements DataSource.Factory {
        @Override
        public androidx.media3.datasource.DataSource.Factory toMedia3() {
            return new androidx.media3.datasource.FileDataSource.Factory();
        }
    }

    private FileDataSource() { }
}
