/*
 * Holds playlist state for a player view. setTagId takes a tag the tags provider already holds, or
 * waits for its download, and both paths end in onTagAvailable. That method stores the tag,
 * publishes its background color, gets a PlaylistDataManager from the DI container by the tag's
 * cmsId, and starts two collectors that hand this view model to the manager. Until onTagAvailable
 * has run, onItemClicked does nothing, because both of its safe calls hit null.
 */
package com.syritia.adplayer.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayer.tags.TagsProvider
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.player.playlist.PlaylistData
import com.syritia.adplayermp.player.playlist.PlaylistDataManager
import com.syritia.adplayermp.utils.PlayerResult
import com.syritia.adplayermp.utils.onFailure
import com.syritia.adplayermp.utils.onSuccess

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

internal class AdPlayerPlaylistViewModelImpl : ViewModel(), AdPlayerPlaylistViewModel {
    internal val TAG = AdPlayerPlaylistViewModelImpl::class.simpleName.toString()

    private val tagsProvider: TagsProvider by lock.withLock {
        di.inject(TagsProvider::class)
    }

    private var playerTag: PlayerTag? = null
    private var playlistDataManager: PlaylistDataManager? = null

    override val backgroundColor = MutableStateFlow<Int?>(null)
    override val playlistData = MutableStateFlow<PlaylistData?>(null)
    override val playingContentIndex = MutableStateFlow(0)

    /**
     * Returns success once the lookup or the download wait has started; a failed download is only
     * logged and never reaches the caller.
     */
    override fun setTagId(tagId: TagId): PlayerResult<String, Nothing> {
        tagsProvider.localTags.value[tagId]?.let {
            // Tag is available
            onTagAvailable(it)
        } ?: run {
            // Wait for download
            tagsProvider.observeTagDownload(tagId) { result ->
                result.onSuccess { onTagAvailable(it) }.onFailure { loge(TAG, "setTagId: tag download failed: $it") }
            }
        }
        return PlayerResult.success("setTagId onSuccess")
    }

    override fun onItemClicked(position: Int) {
        playerTag?.setContentByIndex(position)
        playlistDataManager?.onPlayingContentChanged(position)
    }

    internal fun onTagAvailable(tag: PlayerTag) {
        log(TAG, "onTagAvailable() called with: tag = ${tag.tagId}")
        playerTag = tag
        backgroundColor.value = tag.backgroundColor

        // With no cmsId, any earlier manager is kept; a null from the container replaces it with
        // null, so later clicks only reach the tag.
        tag.playerConfig.objContent?.cmsId?.let { cmsId ->
            playlistDataManager = lock.withLock {
                di.get(PlaylistDataManager::class, cmsId)
            }
            playlistDataManager?.let {
                subscribeToPlaylist(it)
            } ?: run {
                loge(TAG, "setTag: no playlist data manager")
            }
        } ?: run {
            loge(TAG, "setTag: no cmsId in playerConfig")
        }
    }

    private fun subscribeToPlaylist(playlistDataManager: PlaylistDataManager) {
        log(TAG, "subscribeToPlaylist() called with: playlistDataManager = $playlistDataManager")
        // Each collector runs in its own coroutine, so one that suspends for a long time does not
        // hold back the other; both stop when viewModelScope is cancelled.
        viewModelScope.launch {
            playlistDataManager.collectPlaylistData(this@AdPlayerPlaylistViewModelImpl)
        }
        viewModelScope.launch {
            playlistDataManager.collectPlaylistIndex(this@AdPlayerPlaylistViewModelImpl)
        }
    }
}
