/*
 * Wraps a DefaultMediaSourceFactory that parses subtitles with CustomSubtitleParserFactory, and
 * rewrites the media item before handing it on. On the first createMediaSource, it reads a stream
 * id from the path of the incoming URI and sets it as a query parameter on the URL from
 * Util.getFinalPlayableVideoUrl(). The item's own DRM configuration and MIME type are kept, and
 * the suppliers fill them in only where the item has none. The rebuilt item is cached. Every later
 * call builds from that cached item and ignores its argument until clearMediaItemCache runs. The
 * DRM provider and the load error policy are forwarded to the inner factory.
 */
package am.mediastre.mediastreamplatformsdkandroid

import am.mediastre.mediastreamplatformsdkandroid.subtitle.CustomSubtitleParserFactory
import am.mediastre.mediastreamplatformsdkandroid.utils.Util

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.extractor.ExtractorsFactory

import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Both suppliers are called on each call that does not hit the cache. Their results are used only
 * when the item's local configuration lacks that value.
 */
class CustomMediaSourceFactory(
    private val context: Context, private val dataSourceFactory: DataSource.Factory? = null,
    private val adInsertionGoogleStreamIdKey: String = "adInsertionGoogleStreamId",
    extractorsFactory: ExtractorsFactory? = null,
    private val drmConfigurationSupplier: () -> MediaItem.DrmConfiguration? = { null },
    private val mimeTypeSupplier: () -> String? = { null }
) : MediaSource.Factory{

    // These two fields change together: both are set after a rebuild, and both are reset by
    // clearMediaItemCache.
    private var cachedProcessedMediaItem: MediaItem? = null
    private var isMediaItemCached = false

    // When extractorsFactory is given it is passed to the inner factory. Either branch falls back
    // to DefaultDataSource.Factory when no data source factory is given.
    private val defaultFactory: MediaSource.Factory = if (extractorsFactory != null) {
        DefaultMediaSourceFactory(
             dataSourceFactory ?: DefaultDataSource.Factory(context) ,
            extractorsFactory
        ).setSubtitleParserFactory(CustomSubtitleParserFactory())

    }else{
        DefaultMediaSourceFactory(
            dataSourceFactory ?: DefaultDataSource.Factory(context)
        ).setSubtitleParserFactory(CustomSubtitleParserFactory())
    }

    var TAGDEBUG = "MP-Debug"

    override fun createMediaSource(mediaItem: MediaItem) : MediaSource{
        // A cache hit skips the URL rewrite and the suppliers entirely, even if mediaItem points
        // elsewhere.
        if (isMediaItemCached && cachedProcessedMediaItem != null) {
            return defaultFactory.createMediaSource(cachedProcessedMediaItem!!)
        }
        val localConfiguration = mediaItem.localConfiguration
        val currentUri = localConfiguration?.uri
        val currentUrl = currentUri?.toString() ?: ""
        // For example, a URI containing "stream/abc123/master.m3u8" gives "abc123". With no match
        // the result is null.
        val daiStreamId = extractGoogleDaiStreamIdFromUri(currentUrl)
        // A null id makes updateQueryParam return the base URL unchanged.
        val modifiedMediaUrl = updateQueryParam(Util.getFinalPlayableVideoUrl(), adInsertionGoogleStreamIdKey, daiStreamId)
        Log.w(TAGDEBUG, "FinalDAIUrl: $modifiedMediaUrl")
        val newMediaItem = mediaItem
            .buildUpon()
            .setUri(modifiedMediaUrl)
            .apply {
                // Preserve or set DRM configuration
                val suppliedDrmConfiguration = drmConfigurationSupplier()
                (localConfiguration?.drmConfiguration ?: suppliedDrmConfiguration)?.let {
                    setDrmConfiguration(it)
                }

                // Preserve or set MIME type
                val suppliedMime = mimeTypeSupplier()
                val mime = localConfiguration?.mimeType ?: suppliedMime
                mime?.let { setMimeType(it) }

            }
            .build()
        // Cached before the inner factory is called, so the item stays cached even if that call
        // throws.
        cachedProcessedMediaItem = newMediaItem
        isMediaItemCached = true

        return defaultFactory.createMediaSource(newMediaItem)
    }

    private fun extractGoogleDaiStreamIdFromUri(uri: String): String? {
        val patterns = listOf(
            Regex("stream/([^/]+)/master\\.m3u8", RegexOption.IGNORE_CASE),
            Regex("stream/([^/]+)/manifest\\.mpd", RegexOption.IGNORE_CASE),
            Regex("stream/([^/]+)/master\\.mpd", RegexOption.IGNORE_CASE)

        )
        // Try each pattern until we find a match
        for (pattern in patterns) {
            // Group 1 is the single path segment between "stream/" and the manifest name, matched
            // without regard to case. The patterns are tried in order, and the first non-blank
            // match is returned.
            val result = pattern.find(uri)?.groupValues?.getOrNull(1)
            if (!result.isNullOrBlank()) {
                return result
            }
        }
        return null
    }

    fun updateQueryParam(
        url: String?,
        key: String?,
        value: String?
    ): String? {
        // A missing url, key or value returns url as given, including null.
        if (url.isNullOrBlank() || key.isNullOrBlank() || value.isNullOrBlank()) {
            return url
        }

        val uri = Uri.parse(url)

        // The query is cleared and rebuilt without key, keeping every value of a repeated name.
        // For example, "a=1&id=old&a=2" with key id and value x becomes "a=1&a=2&id=x".
        val builder = uri.buildUpon().clearQuery()

        for (name in uri.queryParameterNames) {
            if (name == key) continue
            for (param in uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, param)
            }
        }

        // The key is always appended last, exactly once.
        builder.appendQueryParameter(key, value)

        return builder.build().toString()
    }

    override fun setDrmSessionManagerProvider(drmSessionManagerProvider: DrmSessionManagerProvider) : MediaSource.Factory {
        defaultFactory.setDrmSessionManagerProvider(drmSessionManagerProvider)
        // Returns the wrapper rather than the inner factory, so chained calls keep the rewriting.
        return this
    }

    override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy) : MediaSource.Factory{
        defaultFactory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
        return this
    }

    override fun getSupportedTypes(): IntArray {
        return defaultFactory.getSupportedTypes()
    }

    private fun Uri.appendQueryParameter(key: String, value: String): Uri {
        return buildUpon().appendQueryParameter(key, value).build()
    }

    // The next createMediaSource then rebuilds from its own argument and calls the suppliers
    // again.
    fun clearMediaItemCache() {
        cachedProcessedMediaItem = null
        isMediaItemCached = false
    }

}
