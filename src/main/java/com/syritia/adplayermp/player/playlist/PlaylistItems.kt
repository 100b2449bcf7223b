/*
 * Playlist models and the callbacks that turn a provider's network success or failure into a
 * PlayerResult for the caller's function. GetPlaylistDataSuccessCallback reads the playlist JSON
 * into a MutablePlaylistData of items whose thumbnails start null. Thumbnails can then be fetched
 * separately through fetchThumbnail. PlaylistDataManager exposes the loaded data and the playing
 * index and id as flows.
 */
package com.syritia.adplayermp.player.playlist

import com.syritia.adplayermp.network.NetworkError
import com.syritia.adplayermp.platform.PlatformImage
import com.syritia.adplayermp.platform.PlatformJson
import com.syritia.adplayermp.player.web.JsPlayerContentId
import com.syritia.adplayermp.utils.PlayerResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

interface PlaylistItem {
    val id: JsPlayerContentId
    val title: String?
    val description: String?
    val thumbnailUrl: String
    /** The downloaded thumbnail, once there is one. */
    var thumbnail: PlatformImage?
}

data class PlaylistItemWithThumbnail(
    override val id: JsPlayerContentId,
    override val title: String?,
    override val description: String?,
    override val thumbnailUrl: String,
) : PlaylistItem {
    /**
     * Declared in the body, so it is outside the data class's equals, hashCode and copy. Two items
     * that differ only in thumbnail compare equal, and copy() starts the copy with a null
     * thumbnail.
     */
    override var thumbnail: PlatformImage? = null
}

class MutablePlaylistData(playlistId: String) : PlaylistData(playlistId) {
    fun addAllItems(items: List<PlaylistItem>) {
        // Appends to the inherited item list without clearing it, so adding the same list twice
        // doubles the items.
        mutablePlaylistItems.addAll(items)
    }

    companion object {
        /**
         * Delegates to PlaylistData.toMutable.
         */
        fun fromPlaylistData(data: PlaylistData): MutablePlaylistData = data.toMutable()
    }
}

interface PlaylistDataProvider {
    suspend fun getPlaylistData(playlistId: String, function: (PlayerResult<PlaylistData, NetworkError>) -> Unit)

    suspend fun fetchThumbnail(url: String, function: (PlayerResult<PlatformImage, NetworkError>) -> Unit)
}

/**
 * The items of one playlist and which of them plays.
 */
interface PlaylistDataManager : com.syritia.adplayermp.di.DiProvidable {
    val playingContentIndex: MutableStateFlow<Int>
    val playingContentId: MutableStateFlow<JsPlayerContentId?>
    val playlistData: StateFlow<MutablePlaylistData?>

    fun loadPlaylistData(fillDrawables: Boolean)
    fun onPlayingContentChanged(index: Int)
    fun onPlayingContentChanged(id: JsPlayerContentId)
    fun onNextContent()
    fun onPrevContent()
}

/**
 * Reads the playlist answer: {"playlist": [{"id", "name", "description", "thumbnail"}...]}.
 */
internal class GetPlaylistDataSuccessCallback(
    private val function: (PlayerResult<PlaylistData, NetworkError>) -> Unit,
    private val playlistId: String,
) : (PlatformJson) -> Unit {
    override fun invoke(json: PlatformJson) {
        val items = json.getJsonArray(PlaylistDataProviderImpl.JSON_KEY_PLAYLIST)
        val data = MutablePlaylistData(playlistId)
        // Entries for which getJsonOrNull gives null are dropped, so an item's index can differ
        // from its position in the JSON array. A missing id or thumbnail becomes "", and a missing
        // title or description becomes null.
        data.addAllItems((0 until items.size()).mapNotNull { items.getJsonOrNull(it) }.map {
            PlaylistItemWithThumbnail(
                JsPlayerContentId(it.getString(PlaylistDataProviderImpl.JSON_KEY_ID, "")),
                it.getStringOrNull(PlaylistDataProviderImpl.JSON_KEY_TITLE),
                it.getStringOrNull(PlaylistDataProviderImpl.JSON_KEY_DESCRIPTION),
                it.getString(PlaylistDataProviderImpl.JSON_KEY_THUMBNAIL, ""),
            )
        })
        // The caller's function receives the parsed data once, wrapped as a success.
        function(PlayerResult.success(data))
    }
}

internal class GetPlaylistDataFailureCallback(
    private val function: (PlayerResult<PlaylistData, NetworkError>) -> Unit,
) : (NetworkError) -> Unit {
    /**
     * Network errors reach the caller wrapped as a failure, not thrown.
     */
    override fun invoke(error: NetworkError) = function(PlayerResult.failure(error))
}

internal class FetchThumbnailSuccessCallback(
    private val provider: PlaylistDataProvider,
    private val function: (PlayerResult<PlatformImage, NetworkError>) -> Unit,
) : (PlatformImage) -> Unit {
    /**
     * The downloaded image is passed through unchanged as a success.
     */
    override fun invoke(image: PlatformImage) = function(PlayerResult.success(image))
}

internal class FetchThumbnailFailureCallback(
    private val provider: PlaylistDataProvider,
    private val function: (PlayerResult<PlatformImage, NetworkError>) -> Unit,
) : (NetworkError) -> Unit {
    /**
     * Thumbnail download errors reach the caller as a failure result.
     */
    override fun invoke(error: NetworkError) = function(PlayerResult.failure(error))
}
