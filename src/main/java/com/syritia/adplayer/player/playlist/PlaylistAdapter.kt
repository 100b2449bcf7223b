/*
 * Shows playlist thumbnails in a RecyclerView. setItem fills slots by index and pads missing ones
 * with null, and each bound tile shows its drawable over a background of the highlight colour. The
 * highlighted position gets itemsMargin padding, so its background shows as a frame. Tile size
 * comes from the parent width split three ways at 16:9, and the decoration adds half a margin on
 * each side.
 */
package com.syritia.adplayer.player.playlist

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

/**
 * A plain tile in one colour, for an item without a thumbnail.
 */
internal class MyColorDrawable(color: Int) : ColorDrawable(color)

/**
 * The playlist's items as a row of 16:9 thumbnails, a third of the width each; the highlighted
 * (playing) one is framed in [highlightColor].
 */
internal class PlaylistAdapter(
    private val itemsMargin: Int,
    private val highlightColor: Int,
    private val onItemClick: (Int) -> Unit,
) : RecyclerView.Adapter<PlaylistAdapter.ItemViewHolder>() {
    private val items = mutableListOf<Drawable?>()
    /**
     * Changing this moves the frame only when the affected tiles are bound again.
     */
    var highlightedItemPosition: Int? = null

    class ItemViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    fun setItem(index: Int, drawable: Drawable?) {
        /**
         * Grows the list with nulls up to index, e.g. setItem(3, d) on an empty list gives [null,
         * null, null, d].
         */
        while (items.size <= index) items.add(null)
        items[index] = drawable
    }

    private fun itemWidth(parentWidth: Int) = parentWidth / ITEMS_PER_WIDTH

    /**
     * Tile height plus a margin above and below: a width of 1080 gives tiles of 360 by 202, and
     * with a margin of 8 a height of 218.
     */
    fun getPlaylistHeight(parentWidth: Int): Int = itemWidth(parentWidth) * 9 / 16 + 2 * itemsMargin

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val imageView = ImageView(parent.context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            // Before layout the parent can have width 0, and then the screen width is used
            // instead.
            val width = itemWidth(parent.width.takeIf { it > 0 } ?: parent.resources.displayMetrics.widthPixels)
            layoutParams = RecyclerView.LayoutParams(width, width * 9 / 16)
        }
        return ItemViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.imageView.setImageDrawable(items[position])
        // Other tiles get zero padding, which clears a frame left on a recycled view.
        holder.imageView.setPadding(if (position == highlightedItemPosition) itemsMargin else 0)
        holder.imageView.setBackgroundColor(highlightColor)
        // bindingAdapterPosition is read at click time, so it follows the item if positions have
        // shifted since binding.
        holder.imageView.setOnClickListener { onItemClick(holder.bindingAdapterPosition) }
    }

    private fun ImageView.setPadding(padding: Int) = setPadding(padding, padding, padding, padding)

    /**
     * Keeps [itemsMargin] between the thumbnails.
     */
    inner class MarginItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(itemsMargin / 2, 0, itemsMargin / 2, 0)
        }
    }

    private companion object {
        const val ITEMS_PER_WIDTH = 3
    }
}
