/*
 * Holds one playlist's data and its current playback position for the given playlist id.
 * loadPlaylistData starts a single fetch through the provider in a coroutine. On success the
 * result is stored in playlistData as a mutable copy and, if thumbnails were requested,
 * loadThumbnails starts one fetch per item and writes each image back into the stored item by its
 * index. thumbnailsLock covers the handoff when thumbnails are requested while the fetch is still
 * running. Position is tracked by index until a content id is set, after which index changes and
 * next or previous moves are ignored.
 */
package com.syritia.adplayermp.player.playlist

import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.PlatformLock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.platform.logw
import com.syritia.adplayermp.player.web.JsPlayerContentId
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayermp.utils.PlayerResult
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Implementation of [PlaylistDataManager].
 */
internal class PlaylistDataManagerImpl(
    private val playlistId: String,
    private val playlistDataProvider: PlaylistDataProvider = PlaylistDataProviderImpl(),
) : PlaylistDataManager {
    /**
     * Adding the playlist id lets log lines from separate managers be told apart.
     */
    internal val TAG = PlaylistDataManager::class.simpleName + "_" + playlistId

    // Injection is guarded by the global DI lock
    private val coroutineContextProvider: CoroutineContextProvider by lock.lock.withLock {
        di.inject(CoroutineContextProvider::class)
    }
    /**
     * Every playlist and thumbnail fetch below is launched in this scope, on the provider's
     * default context.
     */
    private val coroutineScope = CoroutineScope(coroutineContextProvider.default)

    /**
     * Starts at 0 even before any playlist data has arrived.
     */
    override var playingContentIndex = MutableStateFlow(0)
    /**
     * Once non-null, the manager works by id, and every index-based call below returns without
     * changing anything.
     */
    override var playingContentId = MutableStateFlow<JsPlayerContentId?>(null)

    override val playlistData = MutableStateFlow<MutablePlaylistData?>(null)

    internal val thumbnailsLock = PlatformLock()

    /**
     * Wraps past the end, so with 3 items index 2 gives 3, which is at least 3, and the result is
     * 0. With no data the size is 0, so the result is always 0.
     */
    private fun getNextContentIndex() = (playingContentIndex.value + 1).let {
        if (it >= (playlistData.value?.playlistItems?.size ?: 0)) {
            0
        } else {
            it
        }
    }

    /**
     * Wraps before the start, so index 0 with 3 items gives 2. With no data, -1 is raised to 0.
     */
    private fun getPrevContentIndex() = (playingContentIndex.value - 1).let {
        if (it < 0) {
            ((playlistData.value?.playlistItems?.size ?: 0) - 1).coerceAtLeast(0)
        } else {
            it
        }
    }

    /**
     * Never reset, so each manager fetches its playlist at most once, even if that fetch fails.
     */
    private var didLoadPlaylistData = false
    private var didLoadThumbnails = false
    /**
     * After launch, this flag and shouldLoadThumbnails are read and written under thumbnailsLock,
     * because the fetch callback may run on another thread.
     */
    internal var playlistLoadInProgress = false
    internal var shouldLoadThumbnails = false

    override fun loadPlaylistData(loadThumbnails: Boolean) {
        log(TAG, "loadPlaylistData() called with: loadThumbnails = $loadThumbnails")
        if (didLoadPlaylistData) {
            logw(TAG, "loadPlaylistData: already loaded")
            // A repeat call can only add a thumbnail load, and only once.
            if (loadThumbnails && !didLoadThumbnails) {
                didLoadThumbnails = true
                // Read and set under the same lock the fetch callback takes.
                val loadAfterFetch = thumbnailsLock.lock.withLock {
                    if (playlistLoadInProgress) shouldLoadThumbnails = true
                    playlistLoadInProgress
                }
                if (loadAfterFetch) {
                    log(TAG, "loadPlaylistData: load in progress, will load thumbnails after")
                    // The fetch callback checks shouldLoadThumbnails once the data arrives.
                } else {
                    log(TAG, "loadPlaylistData: loading thumbnails")
                    playlistData.value?.let {
                        loadThumbnails(it)
                    } ?: run {
                        loge(TAG, "loadPlaylistData: want to load thumbnails but no data!")
                    }
                }
            }
            return
        }

        // Set before the launch so that a repeat call made during the fetch sees it as in
        // progress.
        playlistLoadInProgress = true
        didLoadPlaylistData = true
        // Marks thumbnails as already requested so that a later call does not request them again.
        didLoadThumbnails = loadThumbnails
        shouldLoadThumbnails = loadThumbnails

        coroutineScope.launch {
            try {
                log(TAG, "cmsId: $playlistId")
                playlistDataProvider.getPlaylistData(playlistId) { result ->
                    when (result) {
                        is PlayerResult.Success -> {
                            // A mutable copy is kept so thumbnails can be filled into its items
                            // later.
                            val newPlaylistData = MutablePlaylistData.fromPlaylistData(result.value)
                            // Storing the data, clearing the flag and reading shouldLoadThumbnails
                            // in one locked step means a concurrent request either sets the flag
                            // before this read or finds the load finished and loads the thumbnails
                            // itself, so they load only once.
                            val loadThumbnailsNow = thumbnailsLock.lock.withLock {
                                playlistData.value = newPlaylistData
                                playlistLoadInProgress = false
                                shouldLoadThumbnails
                            }
                            log(TAG, "playlist data loaded with ${newPlaylistData.playlistItems.size} items")
                            if (loadThumbnailsNow) {
                                log(TAG, "onPlaylistLoaded: loading thumbnails")
                                loadThumbnails(newPlaylistData)
                            }
                        }
                        is PlayerResult.Failure -> {
                            // The data stays null here. Because didLoadPlaylistData stays true,
                            // later calls do not fetch again, and a later thumbnail request only
                            // logs that there is no data.
                            thumbnailsLock.lock.withLock {
                                playlistLoadInProgress = false
                            }
                            loge(TAG, "playlist data fetch error: ${result.error}")
                        }
                    }
                }
            } catch (e: Throwable) {
                // Catches exceptions thrown by the getPlaylistData call, so the coroutine does not
                // fail.
                loge(TAG, "thumbnails fetch error: $e")
            }
        }
    }

    /**
     * Launches one coroutine per item. Each one keeps its item's index so its image is stored in
     * the matching slot.
     */
    internal fun loadThumbnails(newPlaylistData: PlaylistData) {
        newPlaylistData.playlistItems
            .map { it.thumbnailUrl }
            .forEachIndexed { index, url ->
                coroutineScope.launch {
                    try {
                        playlistDataProvider.fetchThumbnail(url) { result ->
                            when (result) {
                                is PlayerResult.Success -> {
                                    thumbnailsLock.lock.withLock {
                                        // Looks up the item in the current data under the lock.
                                        // getOrNull skips the write when the data is gone or has
                                        // fewer items than the index.
                                        playlistData.value?.playlistItems?.getOrNull(index)?.thumbnail = result.value
                                    }
                                    log(TAG, "thumbnail $index loaded")
                                }
                                is PlayerResult.Failure -> {
                                    loge(TAG, "error downloading thumbnail for $index: ${result.error}")
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        loge(TAG, "error downloading thumbnail for $index", e)
                    }
                }
            }
    }

    override fun onPlayingContentChanged(index: Int) {
        log(TAG, "onPlayingContentChanged() called with: index = $index")
        // Once an id is set, only the id overload can move the position.
        if (playingContentId.value != null) {
            log(TAG, "ignored. using id instead of index")
            // ignored using id instead
        } else {
            playingContentIndex.value = index
        }
    }

    override fun onPlayingContentChanged(id: JsPlayerContentId) {
        val index =
            playlistData.value?.playlistItems?.indexOfFirst {
                it.id == id
            }?.takeIf { it >= 0 }
        // Null when no playlist data has loaded yet or the id is not in it.
        if (index != null) {
            // The index is always set together with the id, so the two flows stay consistent.
            playingContentIndex.value = index
            playingContentId.value = id
            log(TAG, "onPlayingContentChanged() called with: id = $id, index = $index")
        } else {
            logw(TAG, "onPlayingContentChanged: id not found in playlist")
        }
    }

    override fun onNextContent() {
        log(TAG, "onNextContent() called")
        if (playingContentId.value != null) {
            log(TAG, "ignored. using id instead of index")
            // ignored using id instead
        } else {
            // Goes through the index overload, which checks for an id again and stores the wrapped
            // index.
            onPlayingContentChanged(getNextContentIndex())
        }
    }

    override fun onPrevContent() {
        log(TAG, "onPrevContent() called")
        if (playingContentId.value != null) {
            log(TAG, "ignored. using id instead of index")
            // ignored using id instead
        } else {
            // A previous move from index 0 lands on the last item, using the same path as a next
            // move.
            onPlayingContentChanged(getPrevContentIndex())
        }
    }
}
