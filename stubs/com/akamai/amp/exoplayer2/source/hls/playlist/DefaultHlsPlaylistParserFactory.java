// Stand-in for the player engine's DefaultHlsPlaylistParserFactory (outside code): androidx.media3's.
package com.akamai.amp.exoplayer2.source.hls.playlist;

public final class DefaultHlsPlaylistParserFactory {
    public androidx.media3.exoplayer.hls.playlist.HlsPlaylistParserFactory toMedia3() {
        return new androidx.media3.exoplayer.hls.playlist.DefaultHlsPlaylistParserFactory();
    }
}
