package com.akamai.amp.downloader;

import android.content.Context;

import com.akamai.amp.exoplayer2.upstream.cache.Cache;

import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import java.io.File;

/**
 * The app-private folder of downloaded streams, and the cache that reads them. One cache is open
 * per process at a time (a folder may have one); releaseCache closes it.
 */
public class LocalPathProvider {
    private static SimpleCache cache;
    private final Context context;

    public LocalPathProvider(Context context) {
        this.context = context;
    }

    public synchronized Cache getDownloadCache() {
        if (cache == null)
            cache = new SimpleCache(new File(context.getFilesDir(), "amp_downloads"), new NoOpCacheEvictor(),
                    new StandaloneDatabaseProvider(context));
        final SimpleCache current = cache;
        return () -> current;
    }

    public synchronized void releaseCache() {
        if (cache != null) {
            cache.release();
            cache = null;
        }
    }
}
