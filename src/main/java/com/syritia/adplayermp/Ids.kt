/*
 * Inline value classes that give tag, placement and publisher id strings distinct types. Each
 * toString returns the raw string.
 */
package com.syritia.adplayermp

@JvmInline
value class TagId(val value: String) {
    val id: String
        get() = value

    override fun toString(): String = value
}

@JvmInline
value class PlacementId(val value: String) {
    override fun toString(): String = value
}

@JvmInline
value class PublisherId(val value: String) {
    val id: String
        get() = value

    override fun toString(): String = value
}

fun getTagId(id: String): TagId = TagId(id)

val String.tagId: TagId
    /**
     * JvmName lets Java callers reach this extension getter as toTagId.
     */
    @JvmName("toTagId") get() = TagId(this)

fun getPlacementId(id: String): PlacementId = PlacementId(id)

fun getPublisherId(id: String): PublisherId = PublisherId(id)
