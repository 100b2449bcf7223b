// Stand-in for the player engine's CacheDataSourceFactory (outside code): androidx.media3's
// CacheDataSource.Factory reading from the cache and the upstream factory (no cache writes when
// the sink factory is null).
package com.akamai.amp.exoplayer2.upstream.cache;

import com.akamai.amp.exoplayer2.upstream.DataSource;

public class CacheDataSourceFactory implements DataSource.Factory {
    private final androidx.media3.datasource.cache.CacheDataSource.Factory factory;

    public CacheDataSourceFactory(Cache cache, DataSource.Factory upstream, DataSource.Factory cacheReadFactory,
                                  Object cacheWriteDataSinkFactory, int flags, Object eventListener) {
        factory = new androidx.media3.datasource.cache.CacheDataSource.Factory()
                .setCache(cache.toMedia3())
                .setUpstreamDataSourceFactory(upstream.toMedia3())
                .setCacheReadDataSourceFactory(cacheReadFactory.toMedia3())
                .setCacheWriteDataSinkFactory(null)
                .setFlags(flags);
    }

    @Override
    public androidx.media3.datasource.DataSource.Factory toMedia3() {
        return factory;
    }
}
