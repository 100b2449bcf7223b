/*
 * Shows one playlist as a horizontal strip of thumbnails. A RecyclerView and two arrow buttons sit
 * in a FrameLayout, which sits inside a ScrollView hosted by this HorizontalScrollView. On
 * construction the view looks up the playlist's data manager through the DI container and asks it
 * to load data with drawables. While attached, two coroutines collect the manager's playlist data
 * and playing index, fill the adapter, then post scrolling and highlight updates to the list;
 * detaching cancels both. Enable and disable only gate item clicks and dim the strip, and
 * resizePlaylist applies a height computed by the adapter.
 */
package com.syritia.adplayer.player.playlist

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ScrollView
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syritia.adplayer.R
import com.syritia.adplayer.utils.getPx
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock as diLock
import com.syritia.adplayermp.platform.getDrawable
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.player.playlist.PlaylistDataManager
import com.syritia.adplayermp.player.playlist.PlaylistItemWithThumbnail
import com.syritia.adplayermp.utils.CoroutineContextProvider
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

class PlaylistView(context: Context, playlistId: String, private val backgroundColor: Int, private val highlightColor: Int, private val onItemClick: ((Int) -> Unit)) : HorizontalScrollView(context) {
    /**
     * The hash code is appended so log lines from several instances of this view can be told
     * apart.
     */
    val TAG = PlaylistView::class.simpleName + "(${hashCode()})"

    /**
     * The delegate is obtained while holding the shared DI lock, and the scope on the next line
     * reads it at once, so the context is fixed at construction.
     */
    private val coroutineContextProvider: CoroutineContextProvider by diLock.lock.withLock { di.inject(CoroutineContextProvider::class) }
    /**
     * Collection runs on this default context rather than the UI thread, which is why every view
     * update in the collectors goes through listView.post.
     */
    private val coroutineScope = CoroutineScope(coroutineContextProvider.default)

    /**
     * Keeping each Job lets onAttachedToWindow cancel the previous collector before launching a
     * new one, so reattaching never leaves two collectors running.
     */
    private var playlistDataObserving: Job? = null
    private var playingIndexObserving: Job? = null

    // Falls back to a null value when the manager can't be resolved
    private val playlistDataManager: PlaylistDataManager? by diLock.lock.withLock {
        try {
            di.injectOrNull(PlaylistDataManager::class, playlistId)
        } catch (e: Throwable) {
            // Any throwable from the lookup becomes a lazy yielding null, so construction only
            // logs the failure and every later use goes through safe calls.
            lazy { null }
        }
    }

    internal var playlistBackgroundColor: Int = Color.BLACK
    private val itemsMargin = getPx(3)
    internal var listView = RecyclerView(context)
    /**
     * While disabled, taps on items are dropped here; otherwise the tapped index is passed to the
     * caller's callback.
     */
    internal var adapter = PlaylistAdapter(itemsMargin, highlightColor = highlightColor, onItemClick = {
        if (!isDisabled) {
            loge(TAG, "onItemClick $it")
            onItemClick.invoke(it)
        }
    })

    private var arrowLeft = ImageButton(context)
    private var arrowRight = ImageButton(context)
    private var scrollViewWrapper = ScrollView(context)
    private var container = FrameLayout(context)
    internal val lock = ReentrantLock()
    /**
     * Read only by the item click callback, so disabling does not stop scrolling, arrow taps or
     * highlight updates.
     */
    private var isDisabled: Boolean = false

    init {
        if (playlistDataManager == null)
        {
            loge(TAG, "PlaylistDataManager is null for playlist $playlistId")
        }

        // At this point the colour is still black; setPlaylistBackgroundColor near the end of init
        // swaps in the constructor's colour.
        setBackgroundColor(playlistBackgroundColor)
        addView(scrollViewWrapper, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        container.isClickable = false
        container.isFocusable = false
        scrollViewWrapper.addView(container, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        listView = RecyclerView(context)

        listView.adapter = adapter
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        listView.layoutManager = layoutManager
        listView.addItemDecoration(adapter.MarginItemDecoration())
        listView.setBackgroundColor(playlistBackgroundColor)
        // The list fills the container with itemsMargin above and below, and the arrows are added
        // after it so they draw over its two ends.
        container.addView(listView, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.BOTTOM).apply { setMargins(0, itemsMargin, 0, itemsMargin) })

        arrowLeft.setBackgroundResource(R.drawable.ic_playlist_next)
        // Both arrows use the same drawable, so this one is turned 180 degrees to point left.
        arrowLeft.rotation = 180F
        arrowLeft.setOnClickListener {
            // With no visible item this is -1 and neither branch runs; if item 4 is first visible,
            // the list scrolls to item 3.
            val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
            if (firstVisibleItem > 0) {
                listView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() - 1)
            } else if (firstVisibleItem == 0) {
                listView.smoothScrollToPosition(0) // Already at the first item: scroll to the very start
            }
        }
        arrowLeft.setPadding(0, itemsMargin, 0, itemsMargin)
        container.addView(arrowLeft, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START).apply { setMargins(0, itemsMargin, 0, itemsMargin) })

        arrowRight = ImageButton(context)
        arrowRight.setBackgroundResource(R.drawable.ic_playlist_next)
        arrowRight.setOnClickListener {
            // If item 5 is the last fully visible one, the list scrolls to 6; with none fully
            // visible the result is -1, giving target 0.
            listView.smoothScrollToPosition(layoutManager.findLastCompletelyVisibleItemPosition() + 1)
        }
        arrowRight.setPadding(0, itemsMargin, 0, itemsMargin)
        container.addView(arrowRight, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END).apply { setMargins(0, itemsMargin, 0, itemsMargin) })

        setPlaylistBackgroundColor(backgroundColor)

        playlistDataManager?.loadPlaylistData(fillDrawables = true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        log(TAG, "onAttachedToWindow() called")
        playlistDataObserving?.cancel()
        // collectLatest drops work on an older playlist value as soon as a newer one arrives.
        playlistDataObserving = coroutineScope.launch {
            playlistDataManager?.playlistData?.collectLatest {
                // The lock is held while the slots are written; the notify is posted afterwards,
                // outside the lock, to run on the UI thread.
                lock.withLock {
                    log(TAG, "playlistData changed to: $it")
                    // Items without a thumbnail get a plain drawable in the strip colour. A null
                    // playlist writes nothing, but the notify is still posted.
                    it?.playlistItems?.forEachIndexed { index, playlistItem ->
                        val drawable = if (playlistItem is PlaylistItemWithThumbnail) {
                            getDrawable(playlistItem.thumbnail, context)
                        } else {
                            MyColorDrawable(playlistBackgroundColor)
                        }
                        adapter.setItem(index, drawable)
                    }
                }
                listView.post {
                    adapter.notifyDataSetChanged()
                }
            }
        }

        playingIndexObserving?.cancel()
        playingIndexObserving = coroutineScope.launch {
            playlistDataManager?.playingContentIndex?.collectLatest { index ->
                log(TAG, "playingContentIndex changed to: $index")
                listView.post {
                    listView.smoothScrollToPosition(index)
                    // The old highlight is saved before it is overwritten so that both rows get
                    // rebound: going from 2 to 3 refreshes 3, then 2.
                    val highlightedItemPosition = adapter.highlightedItemPosition
                    adapter.highlightedItemPosition = index
                    adapter.notifyItemChanged(index)
                    highlightedItemPosition?.let { adapter.notifyItemChanged(it) }
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        log(TAG, "onDetachedFromWindow() called")
        // The scope itself stays alive, so a later attach can launch fresh collectors.
        playlistDataObserving?.cancel()
        playingIndexObserving?.cancel()
    }

    private fun setPlaylistBackgroundColor(color: Int) {
        playlistBackgroundColor = color
        setBackgroundColor(playlistBackgroundColor)
        listView.setBackgroundColor(playlistBackgroundColor)
    }

    fun disable() {
        container.alpha = 0.5f
        isDisabled = true
    }

    fun enable() {
        container.alpha = 1f
        isDisabled = false
    }

    fun show() {
        // Posting applies the visibility changes on the UI thread, in order with the other posted
        // updates.
        this.post{
            visibility = VISIBLE
            arrowLeft.visibility = VISIBLE
            arrowRight.visibility = VISIBLE
            listView.visibility = VISIBLE
        }
    }

    fun hide() {
        this.post{
            visibility = GONE
            arrowLeft.visibility = GONE
            arrowRight.visibility = GONE
            listView.visibility = GONE
        }
    }

    /**
     * Touches go to the inner list, so a drag scrolls the thumbnails rather than this outer scroll
     * view.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return listView.onTouchEvent(ev)
    }

    fun getPlaylistHeight(parentWidth: Int): Int {
        return adapter.getPlaylistHeight(parentWidth)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        log(TAG, "onSizeChanged() called with: w = $w, h = $h, oldw = $oldw, oldh = $oldh")
        // The container's width is set to this view's new width, so the end-aligned arrow sits at
        // the visible right edge.
        container.updateLayoutParams { width = w }

        adapter.notifyDataSetChanged()

    }

    fun resizePlaylist(width: Int) {
        try {
            listView.post {
                adapter.notifyDataSetChanged()
                // The height comes from the given width through the adapter. It is applied to the
                // list and to both arrows, so the arrows span the strip's full height.
                val playlistHeight = getPlaylistHeight(width)
                log(TAG, "resizePlaylist: width = $width, height = $playlistHeight")
                listView.updateLayoutParams { height = playlistHeight }
                arrowLeft.updateLayoutParams{ height = playlistHeight }
                arrowRight.updateLayoutParams{ height = playlistHeight }
                listView.requestLayout()
            }
        } catch (e: Throwable)
        {
            loge(TAG, "resizePlaylist: $e")
        }

    }
}
