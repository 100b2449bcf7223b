/*
 * Holds a playlist id and an ordered item list that callers see read-only while subclasses change
 * it through the protected list. Both copy methods build a MutablePlaylistData and fill it with
 * addAllItems.
 */
package com.syritia.adplayermp.player.playlist

open class PlaylistData (
    val playlistId: String,
) {
    protected val mutablePlaylistItems: MutableList<PlaylistItem> = mutableListOf()
    /**
     * This is the same list object as mutablePlaylistItems, so it shows later changes rather than
     * a snapshot.
     */
    val playlistItems: List<PlaylistItem> = mutablePlaylistItems

    fun toMutable(): MutablePlaylistData
        = MutablePlaylistData(playlistId).also { copy -> copy.addAllItems(playlistItems) }

    open fun copy(): PlaylistData
        = MutablePlaylistData(playlistId).also { copy -> copy.addAllItems(playlistItems) }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        // Requires the exact same runtime class, so two different classes never compare equal,
        // even with identical contents.
        if (this::class != other::class) return false
        val other = other as PlaylistData
        if (playlistId != other.playlistId) return false
        if (playlistItems.size != other.playlistItems.size) return false

        playlistItems.forEachIndexed { index, playlistItem ->
            if (playlistItem != other.playlistItems[index]) return false
        }

        return true
    }

    override fun hashCode(): Int {
        // Combines the id hash with the list's element-by-element hash, which matches equals
        // comparing the id and the items in order.
        return 31 * playlistId.hashCode() + playlistItems.hashCode()
    }

    override fun toString(): String {
        return StringBuilder().apply {
            append("PlaylistData(")
            // Writes the thumbnail-item count over the total, e.g. "(2/5)". It then writes each
            // title cut to 10 characters, adding the thumbnail in brackets for thumbnail items.
            append("(").append(playlistItems.count { it is PlaylistItemWithThumbnail }).append("/").append(playlistItems.size).append(")")
            append(playlistItems.map { if (it is PlaylistItemWithThumbnail) "${it.title?.take(10)}[${it.thumbnail}]" else "${it.title?.take(10)}" })
            append(")")
        }.toString()
    }
}
