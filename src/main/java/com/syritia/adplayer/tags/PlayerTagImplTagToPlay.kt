/*
 * Sets shouldPlay true only when the given id equals this tag's id; null clears it.
 */
package com.syritia.adplayer.tags

import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.platform.log

internal
fun PlayerTagImpl.onTagToPlayChanged(id: TagId?) {
    val tagToPlay = id
    log(TAG, "tagToPlay changed to ${tagToPlay ?: "null"} ($tagId)")
    _shouldPlay.value = tagToPlay != null && this.tagId == tagToPlay
}
