package com.syritia.adplayer.tags

import com.syritia.adplayer.AdPlayerError

/**
 * A publisher's tag, ready to be shown in placements, as the publisher holds it.
 */
interface AdPlayerTag {
    val id: String
}

/**
 * Answers an initializePublisher or getTagWhenReady call, once for each tag.
 */
interface AdPlayerTagInitCallback {
    fun onTagReady(tag: AdPlayerTag)

    fun onError(error: AdPlayerError, tagId: String?)
}

/**
 * Sets the blocks that answer a DSL initializePublisher call.
 */
class TagInitCallbackBuilder {
    internal var tagReady: ((AdPlayerTag) -> Unit)? = null
    internal var error: ((AdPlayerError, String?) -> Unit)? = null

    fun onTagReady(block: (AdPlayerTag) -> Unit): TagInitCallbackBuilder = apply { tagReady = block }

    fun onError(block: (error: AdPlayerError, tagId: String?) -> Unit): TagInitCallbackBuilder = apply { error = block }
}
