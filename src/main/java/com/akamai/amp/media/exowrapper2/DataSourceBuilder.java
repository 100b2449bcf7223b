package com.akamai.amp.media.exowrapper2;

import android.content.Context;

import com.akamai.amp.downloader.LocalPathProvider;
import com.akamai.amp.exoplayer2.DefaultRenderersFactory;
import com.akamai.amp.exoplayer2.RenderersFactory;
import com.akamai.amp.exoplayer2.ampcustom.AMPPreSettings;
import com.akamai.amp.exoplayer2.upstream.DataSource;
import com.akamai.amp.exoplayer2.upstream.DefaultDataSourceFactory;
import com.akamai.amp.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.akamai.amp.exoplayer2.upstream.FileDataSource;
import com.akamai.amp.exoplayer2.upstream.HttpDataSource;
import com.akamai.amp.exoplayer2.upstream.cache.Cache;
import com.akamai.amp.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.akamai.amp.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Class for creating ExoPlayer's DataSources for {@link AMPExoPlayerWrapper}
 */
public class DataSourceBuilder {

    /**
     * Builds a {@link HttpDataSource.Factory} using the HTTP headers from {@link AMPPreSettings}
     * @return {@link HttpDataSource.Factory}
     */
    public static HttpDataSource.Factory buildHttpDataSourceFactory() {
        // Every factory built here, the DRM license requests included, gets the same user agent
        // and preset headers.
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(Utils.getDefaultUserAgent());
        AMPPreSettings preSettings = AMPPreSettings.getPreSettingsInstance();
        HashMap<String, String> map = preSettings.getHttpHeaders();
        setProperties(map,dataSourceFactory);
        return dataSourceFactory;
    }

    /**
     * Builds a {@link CacheDataSourceFactory} using DefaultDataSourceFactory for ExoPlayer
     * @param context The app context
     * @param localPathProvider {@link LocalPathProvider} provides access to downloaded path and caches
     * @return {@link DataSource.Factory}
     */
    public static DataSource.Factory buildDataSourceFactory(Context context, LocalPathProvider localPathProvider) {
        // The default factory sits beneath the cache, so requests the cache cannot serve go to
        // HTTP or another source handled by DefaultDataSourceFactory.
        DefaultDataSourceFactory upstreamFacotry = new DefaultDataSourceFactory(context, buildHttpDataSourceFactory());
        return buildReadOnlyCacheDataSource(upstreamFacotry, localPathProvider.getDownloadCache());
    }

    /**
     * Builds a {@link CacheDataSourceFactory} so that player is only able to read data (not write)
     * @param upstreamFactory upstream factory to be passed for player
     * @param cache Cache to be used by player for reading
     * @return {@link CacheDataSourceFactory}
     */
    private static CacheDataSourceFactory buildReadOnlyCacheDataSource( DataSource.Factory upstreamFactory, Cache cache) {
        // The cache is read through FileDataSource. With no write sink factory, nothing fetched
        // upstream is ever stored, so only content already in the download cache is served from
        // it.
        return  new CacheDataSourceFactory( cache, upstreamFactory,   new FileDataSource.Factory(), /* cacheWriteDataSinkFactory= */ null,
                2, null);
    }


    /**
     * useExtensionRenderers() always returns false, so the mode is always OFF and
     * preferExtensionRenderer has no effect.
     */
    public static RenderersFactory buildRendererFactory(Context context, boolean preferExtensionRenderer) {
        int extensionRendererMode = useExtensionRenderers()
                ? (preferExtensionRenderer
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
        return new DefaultRenderersFactory(context)
                .setExtensionRendererMode(extensionRendererMode);
    }

    /**
     * A null map leaves the factory with no extra headers. Each entry becomes a default request
     * property, and keys and values must be non-null.
     */
    private static void setProperties(HashMap<String, String> map,  DefaultHttpDataSourceFactory httpDataSourceFactory) {
        if(map  != null) {

            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pair = it.next();
                httpDataSourceFactory.setDefaultRequestProperty(pair.getKey().toString(), pair.getValue().toString());
            }
        }
    }


    public static boolean useExtensionRenderers() {
        return false;
    }
}
