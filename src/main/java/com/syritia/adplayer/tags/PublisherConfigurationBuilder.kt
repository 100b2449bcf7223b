package com.syritia.adplayer.tags

import com.syritia.adplayer.tags.implicit.InternalAdPlayerClass

class PublisherConfigurationBuilder {

    private val tags = mutableListOf<AdPlayerTagConfiguration>()

    fun addTag(id: String, configuration: (TagConfigurationBuilder.() -> Unit)? = null): InternalAdPlayerClass {
        tags += AdPlayerTagConfiguration(id, configuration)
        return InternalAdPlayerClass()
    }

    // The first added tag becomes the default one; the remaining tags are passed as additional tags.
    internal
    /**
     * Throws NoSuchElementException when no tag was added. The default tag is removed from the
     * list, so a later build starts from the next tag.
     */
    fun build(id: String): AdPlayerPublisherConfiguration = tags.first()
        .also { tags -= it }
        .let {
            AdPlayerPublisherConfiguration(
                id,
                it,
                *tags.toTypedArray()
            )
        }
}
