// Stand-in for the player engine's Cache (outside code): androidx.media3's cache.
package com.akamai.amp.exoplayer2.upstream.cache;

public interface Cache {
    androidx.media3.datasource.cache.Cache toMedia3();
}
