package com.syritia.adplayer.viewmodel

import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.player.playlist.PlaylistData
import com.syritia.adplayermp.player.playlist.PlaylistDataManager
import com.syritia.adplayermp.utils.PlayerResult
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * What a playlist view shows of a tag's playlist: its items, the one playing, the background.
 */
internal interface AdPlayerPlaylistViewModel {
    val backgroundColor: StateFlow<Int?>
    val playlistData: StateFlow<PlaylistData?>
    val playingContentIndex: StateFlow<Int>

    fun setTagId(tagId: TagId): PlayerResult<String, Nothing>

    fun onItemClicked(position: Int)
}

/** Copies the manager's playlist into the view model's as it loads. */
internal suspend fun PlaylistDataManager.collectPlaylistData(viewModel: AdPlayerPlaylistViewModelImpl) {
    playlistData.collect { viewModel.playlistData.value = it }
}

/** Copies the manager's playing index into the view model's as it changes. */
internal suspend fun PlaylistDataManager.collectPlaylistIndex(viewModel: AdPlayerPlaylistViewModelImpl) {
    playingContentIndex.collect { viewModel.playingContentIndex.value = it }
}
