/*
 * Fetches playlist metadata and thumbnail images over the network for the player. Each fetch
 * retries up to the configured playlistDownloadRetries count and issues a GET through the injected
 * NetworkProvider. The outcome goes to success or failure callback objects that pass a
 * PlayerResult to the caller's function. Any throwable escaping the retry loop is logged and
 * reported to the same function as NetworkError.Generic, so errors reach callers through the
 * callback rather than as exceptions.
 */
package com.syritia.adplayermp.player.playlist

import com.syritia.adplayermp.config.SdkConfigProvider
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.network.NetworkError
import com.syritia.adplayermp.network.NetworkProvider
import com.syritia.adplayermp.platform.PlatformImage
import com.syritia.adplayermp.platform.PlatformJson
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.utils.PlayerResult
import com.syritia.adplayermp.utils.onFailure
import com.syritia.adplayermp.utils.onSuccess
import com.syritia.adplayermp.utils.retryOperation

import java.util.concurrent.locks.Lock

import kotlin.concurrent.withLock

class PlaylistDataProviderImpl : PlaylistDataProvider {

    @JvmField
    val TAG: String = PlaylistDataProviderImpl::class.simpleName.toString()

    // Both dependencies are resolved from the DI container while holding its lock
    private val networkProvider: NetworkProvider by (lock.lock as Lock).withLock {
        di.inject(NetworkProvider::class)
    }

    private val sdkConfigProvider: SdkConfigProvider by (lock.lock as Lock).withLock {
        di.inject(SdkConfigProvider::class)
    }

    companion object {
        /**
         * JSON field names for playlist data; note that the title comes from the field called
         * name.
         */
        internal const val JSON_KEY_PLAYLIST = "playlist"
        internal const val JSON_KEY_ID = "id"
        internal const val JSON_KEY_TITLE = "name"
        internal const val JSON_KEY_DESCRIPTION = "description"
        internal const val JSON_KEY_THUMBNAIL = "thumbnail"
    }

    override suspend fun getPlaylistData(
        playlistId: String,
        function: (PlayerResult<PlaylistData, NetworkError>) -> Unit
    ) {
        try {
            // The id is appended with "&", so the configured download URL must already carry a
            // query string: ".../playlist?key=a" becomes ".../playlist?key=a&id=42". Config is
            // read inside the lambda, so each attempt sees its current value.
            sdkConfigProvider.config.value.playlistDownloadRetries.retryOperation(retryOnException = true) { operation ->
                networkProvider.get<PlatformJson>(
                    sdkConfigProvider.config.value.playlistDataDownloadUrl + "&id=${playlistId}"
                ).onSuccess(
                    GetPlaylistDataSuccessCallback(function, playlistId)
                )
                    .onFailure(
                        GetPlaylistDataFailureCallback(function)
                    )

            }
        } catch (exp: Throwable) {
            loge(TAG, "fetchUrls: $exp")
            function.invoke(PlayerResult.failure(NetworkError.Generic(exp)))
        }
    }


    override suspend fun fetchThumbnail(
        url: String,
        function: (PlayerResult<PlatformImage, NetworkError>) -> Unit
    ) {
        try {
            log(TAG, "fetchThumbnail() called with: url = $url")
            // Thumbnails share the playlist retry count, and the URL is used as given, with no
            // configured prefix.
            sdkConfigProvider.config.value.playlistDownloadRetries.retryOperation(retryOnException = true) { operation ->
                networkProvider.get<PlatformImage>(
                    url
                ).onSuccess(
                    FetchThumbnailSuccessCallback(this, function)
                )
                    .onFailure(
                        FetchThumbnailFailureCallback(this, function)
                    )
            }
        } catch (exp: Throwable) {
            loge(TAG, "fetchThumbnail: $exp")
            function.invoke(PlayerResult.failure(NetworkError.Generic(exp)))
        }
    }

}
