/*
 * Builds one shared ExoPlayer disk cache in the app cache directory, bounded by a
 * least-recently-used evictor.
 */
package com.valnolio.inthegametv.di

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache

object SoundCacheModule {

    /**
     * 90 MiB, i.e. 94,371,840 bytes; past this, the least recently used cached content is evicted.
     */
    internal val exoPlayerCacheSize: Long = 90L * 1024 * 1024

    private val leastRecentlyUsedCacheEvictor: LeastRecentlyUsedCacheEvictor by lazy {
        LeastRecentlyUsedCacheEvictor(exoPlayerCacheSize)
    }
    val exoDatabaseProvider: StandaloneDatabaseProvider by lazy {
        StandaloneDatabaseProvider(LibraryModule.applicationContext)
    }
    /**
     * Built on first access to this object, forcing both lazy values, so
     * LibraryModule.applicationContext must already be set.
     */
    val simpleCache: SimpleCache = provideSimpleCache()

    private fun provideSimpleCache(): SimpleCache {
        return SimpleCache(
            LibraryModule.applicationContext.cacheDir,
            leastRecentlyUsedCacheEvictor,
            exoDatabaseProvider,
        )
    }
}
