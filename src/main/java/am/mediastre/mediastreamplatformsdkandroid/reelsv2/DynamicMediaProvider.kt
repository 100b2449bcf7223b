package am.mediastre.mediastreamplatformsdkandroid.reelsv2

import am.mediastre.mediastreamplatformsdkandroid.reelsv2.models.ReelItem

/**
 * The reels of the feed in page order: the initial item, then each batch the content manager
 * fetches (with its ads). Batches are added from a background thread and read on the main one.
 */
class DynamicMediaProvider {
    private val items = mutableListOf<ReelItem>()

    fun addItem(item: ReelItem) {
        synchronized(items) { items.add(item) }
    }

    /** Appends [newItems]; returns the position of the first and how many were added. */
    fun addItems(newItems: List<ReelItem>): Pair<Int, Int> = synchronized(items) {
        val start = items.size
        items.addAll(newItems)
        Pair(start, newItems.size)
    }

    /** Removes the item at [position] (a failed ad); false when there is none there. */
    fun removeItemAt(position: Int): Boolean = synchronized(items) {
        if (position !in items.indices) return false
        items.removeAt(position)
        true
    }

    fun getItemCount(): Int = synchronized(items) { items.size }

    fun getNonAdItemCount(): Int = synchronized(items) { items.count { !it.isAd } }

    fun getReelItem(position: Int): ReelItem? = synchronized(items) { items.getOrNull(position) }

    /** The position of the item with [id], or null when it is not (or no longer) in the feed. */
    fun getItemPositionById(id: String): Int? =
        synchronized(items) { items.indexOfFirst { it.id == id }.takeIf { it >= 0 } }
}
