package com.syritia.adplayer.tags

import com.syritia.adplayermp.TagId

/**
 * A publisher's registered tag with its player, as the SDK's parts see it.
 */
interface PlayerTag : AdPlayerTag {
    val tagId: TagId
    val publisherId: String
    /** The label when there is one, else the id; used in logs. */
    val who: String
}
