package com.syritia.adplayer.tags

import com.syritia.adplayer.AdPlayerError
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.utils.PlayerResult
import kotlinx.coroutines.flow.StateFlow

/**
 * Downloads the publisher's tags and holds those that are ready.
 */
internal interface TagsProvider : DiProvidable {
    /** The tags downloaded so far, by id. */
    val localTags: StateFlow<Map<TagId, PlayerTag>>

    /** Answers [tagResultCallback] with the local tag, or once its download ends. */
    fun getOrDownloadTag(tagInitData: TagInitData, tagResultCallback: (PlayerResult<PlayerTag, AdPlayerError>) -> Unit)

    /** Answers [callback] once the download of [tagId] ends (at once when the tag is local). */
    fun observeTagDownload(tagId: TagId, callback: (PlayerResult<PlayerTag, AdPlayerError>) -> Unit)
}
