package com.syritia.adplayer.tags

import com.syritia.adplayermp.PublisherId
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.getPublisherId
import com.syritia.adplayermp.getTagId

/**
 * Colours of a tag's playlist; null keeps the tag's background and the SDK's highlight colour.
 */
data class AdPlayerPlaylistConfiguration(val backgroundColor: Int? = null, val highlightColor: Int? = null)

/**
 * The optional settings of a tag, set in [PublisherConfigurationBuilder.addTag]'s block.
 */
class TagConfigurationBuilder {
    var label: String? = null
    var backgroundColor: Int? = null
    var playlistConfiguration: AdPlayerPlaylistConfiguration? = null
    var eventsListener: AdPlayerTagEventsListener? = null
}

/**
 * A tag to initialize: its id and its settings.
 */
class AdPlayerTagConfiguration @JvmOverloads constructor(
    val tagId: String,
    private val configuration: (TagConfigurationBuilder.() -> Unit)? = null,
) {
    internal fun build(publisherId: String): TagInitData = TagConfigurationBuilder().apply { configuration?.invoke(this) }.let {
        TagInitData(getTagId(tagId), getPublisherId(publisherId), it.label, it.backgroundColor, it.playlistConfiguration, it.eventsListener)
    }

    override fun toString(): String = "AdPlayerTagConfiguration($tagId)"
}

/**
 * A publisher and the tags of it to initialize.
 */
class AdPlayerPublisherConfiguration(
    val publisherId: String,
    tag: AdPlayerTagConfiguration,
    vararg tags: AdPlayerTagConfiguration,
) {
    val tagsConfigurations: Map<String, AdPlayerTagConfiguration> = (listOf(tag) + tags).associateBy { it.tagId }

    override fun toString(): String = "AdPlayerPublisherConfiguration($publisherId, ${tagsConfigurations.keys})"
}

/**
 * What the SDK knows of a tag before downloading it.
 */
internal data class TagInitData(
    val tagId: TagId,
    val publisherId: PublisherId,
    val label: String?,
    val backgroundColor: Int?,
    val playlistConfiguration: AdPlayerPlaylistConfiguration?,
    val eventsListener: AdPlayerTagEventsListener? = null,
) {
    val who: String
        get() = label ?: tagId.value
}
