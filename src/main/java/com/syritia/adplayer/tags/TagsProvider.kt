package com.syritia.adplayer.tags

import com.syritia.adplayer.AdPlayerError
import com.syritia.adplayer.AdPlayerParameters
import com.syritia.adplayer.web.ScriptFetcherImpl
import com.syritia.adplayer.web.TagData
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.player.playlist.PlaylistDataManager
import com.syritia.adplayermp.player.playlist.PlaylistDataManagerImpl
import com.syritia.adplayermp.utils.CoroutineContextProvider
import com.syritia.adplayermp.utils.PlayerResult
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Downloads the publisher's tags and holds those that are ready.
 */
internal interface TagsProvider : DiProvidable {
    /** The tags downloaded so far, by id. */
    val localTags: StateFlow<Map<TagId, PlayerTag>>

    /** Answers [tagResultCallback] with the local tag, or once its download ends. */
    fun getOrDownloadTag(tagInitData: TagInitData, tagResultCallback: (PlayerResult<PlayerTag, AdPlayerError>) -> Unit)

    /** Answers [callback] once the download of [tagId] ends; a tag already local has none. */
    fun observeTagDownload(tagId: TagId, callback: (PlayerResult<PlayerTag, AdPlayerError>) -> Unit)

    companion object {
        fun init() {
            lock.lock { di.registerSingleton(TagsProvider::class, null) { TagsProviderImpl() } }
        }
    }
}

/**
 * Downloads each tag once with [ScriptFetcherImpl] and makes its [PlayerTagImpl]; callers waiting
 * on a tag's download hear of it when it ends.
 */
internal class TagsProviderImpl : TagsProvider {
    private val TAG = TagsProvider::class.simpleName.toString()
    private val coroutineContextProvider: CoroutineContextProvider by lock.lock.withLock {
        di.inject(CoroutineContextProvider::class)
    }
    private val fetcher by lazy { ScriptFetcherImpl(CoroutineScope(coroutineContextProvider.io)) }

    override val localTags = MutableStateFlow<Map<TagId, PlayerTag>>(emptyMap())
    private val downloadObservers = mutableMapOf<TagId, MutableList<(PlayerResult<PlayerTag, AdPlayerError>) -> Unit>>()

    override fun getOrDownloadTag(
        tagInitData: TagInitData,
        tagResultCallback: (PlayerResult<PlayerTag, AdPlayerError>) -> Unit
    ) {
        localTags.value[tagInitData.tagId]?.let {
            tagResultCallback(PlayerResult.success(it))
            return
        }
        log(TAG, "getOrDownloadTag: downloading ${tagInitData.who}")
        fetcher.fetch(AdPlayerParameters(tagInitData.tagId.value, tagInitData.publisherId.value)) { result ->
            val tagResult: PlayerResult<PlayerTag, AdPlayerError> = when (result) {
                is PlayerResult.Success -> PlayerResult.success(onTagDownloaded(tagInitData, result.value))
                is PlayerResult.Failure -> PlayerResult.failure(
                    AdPlayerError.Internal("Tag ${tagInitData.tagId} download failed: ${result.error.message}"))
            }
            tagResultCallback(tagResult)
            val observers = synchronized(downloadObservers) { downloadObservers.remove(tagInitData.tagId) }
            observers?.forEach { it(tagResult) }
        }
    }

    private fun onTagDownloaded(tagInitData: TagInitData, data: TagData): PlayerTag = synchronized(localTags) {
        localTags.value[tagInitData.tagId] ?: PlayerTagImpl(tagInitData, data.playerConfig, data.script).also {
            // the tag's content playlist, by its cmsId, for its playlist view and split view
            data.playerConfig.objContent?.cmsId?.let { cmsId ->
                lock.lock { if (di.getOrNull(PlaylistDataManager::class, cmsId) == null) di.registerSingleton(PlaylistDataManager::class, cmsId) { PlaylistDataManagerImpl(cmsId) } }
            }
            localTags.value = localTags.value + (it.tagId to it)
        }
    }

    override fun observeTagDownload(tagId: TagId, callback: (PlayerResult<PlayerTag, AdPlayerError>) -> Unit) {
        synchronized(downloadObservers) {
            // a local tag has no download to wait for
            if (!localTags.value.containsKey(tagId)) {
                downloadObservers.getOrPut(tagId) { mutableListOf() } += callback
            }
        }
    }
}
