/*
 * Shows a companion split view beside a bottom-positioned floating player and removes it when the
 * player goes away. Adding a player first calls showSplitView, which reuses a kept split view or
 * builds one from the current tag and a PlaylistDataManager taken from the DI container. The split
 * takes the width the player leaves free in the parent container and the player's height, and
 * onSizeChanged keeps those sizes current. While a split view exists, the close button is pinned
 * to its right edge rather than placed by the base class. Detaching the player removes the split
 * view and drops the reference.
 */
package com.syritia.adplayer.placements

import android.view.ViewGroup
import android.widget.RelativeLayout
import com.syritia.adplayer.player.PlayerWrapper
import com.syritia.adplayer.tags.TagsProvider
import com.syritia.adplayer.web.config.PlayerConfigCloseStyle
import com.syritia.adplayer.web.config.PlayerConfigFloating
import com.syritia.adplayer.web.config.Position
import com.syritia.adplayermp.PlacementId
import com.syritia.adplayermp.TagId
import com.syritia.adplayermp.di.DiProvidable
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.player.playlist.PlaylistDataManager
import java.util.concurrent.locks.Lock
import kotlin.concurrent.withLock

class FloatingSplitPlacementView(
    parentFloatingScope: ViewGroup,
    parentPlacementId: PlacementId,
    allowFloatingAboveParent: Boolean,
    private val floatingConfig: PlayerConfigFloating,
    private val playlistId: String
) : FloatingPlacementView(
    parentFloatingScope,
    parentPlacementId,
    allowFloatingAboveParent,
    FloatingType.SPLIT
) {
    private val TAG = FloatingSplitPlacementView::class.simpleName.toString()

    /**
     * Set by showSplitView and cleared by hideSplitView; close-button placement and resizing
     * branch on whether it is null.
     */
    private var splitView: SplitView? = null

    /**
     * Resolved from the DI container while the shared DI lock is held.
     */
    private val tagsProvider: TagsProvider by (lock.lock as Lock).withLock {
        di.inject(TagsProvider::class)
    }

    private val splitWidth: Int
        get() {
            // Space left beside the player: a 1080 px parent with a 720 px player gives 360; with
            // no parent container the view's own width is used, giving 0.
            return (parentContainer?.measuredWidth ?: measuredWidth) - measuredWidth
        }

    private fun hideSplitView() {
        log(TAG, "hideSplitView() called")
        // The reference is cleared so the next showSplitView builds a fresh view instead of only
        // making the old one visible.
        splitView?.let { splitView ->
            parentContainer?.removeView(splitView)
            this.splitView = null
        }
    }

    /**
     * Returns true only when a split view ends up visible or newly added to the parent container.
     */
    private fun showSplitView(): Boolean {
        log(TAG, "showSplitView() called")
        var success = false
        splitView?.let { splitView ->
            splitView.visibility = VISIBLE
            success = true
        }

        if (!success) {
            // Add Split View to parent container
            val layoutParams = RelativeLayout.LayoutParams(
                splitWidth,
                measuredHeight
            )
            // Only BOTTOM gets a split, placed flush with the player's bottom and the parent's
            // right edge; every other position returns false before any tag or playlist lookup.
            when (floatingConfig.position) {
                Position.BOTTOM -> {
                    layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, id)
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }
                else -> {
                    // No Split for The Other Positions
                    return false
                }
            }

            val currentTagId = logic.tagId
            // The tag is looked up by the logic's tag id, rewrapped as TagId.
            val tag = currentTagId?.let { tagId ->
                tagsProvider.localTags.value[TagId(tagId.value)]
            }
            var splitViewCreated = false
            if (tag != null) {
                // Get PlaylistDataManager from Injection; lookup failures count as no manager
                val diLock = lock.lock as Lock
                // The lock is taken by hand, and because the catch swallows every Throwable, the
                // unlock below is always reached; a failed lookup leaves providable null.
                diLock.lock()
                var providable: DiProvidable? = null
                try {
                    providable = di.getOrNull(PlaylistDataManager::class, playlistId)
                } catch (e: Throwable) {
                }
                diLock.unlock()
                val playlistDataManager = providable as PlaylistDataManager?
                if (playlistDataManager != null) {
                    // A floating size of 0.4 or less, or no size (read as 0), counts as short
                    // vertical: 0.3 gives true, 0.5 gives false.
                    val isShortVertical = (tag.playerConfig.objFloating?.size ?: 0f) <= 0.4f
                    val newSplitView = SplitView(
                        context,
                        tag,
                        isShortVertical,
                        playlistDataManager
                    )
                    // The reference is kept even with no parent container, so a later call only
                    // makes it visible.
                    splitView = newSplitView
                    parentContainer?.let { container ->
                        container.addView(newSplitView, layoutParams)
                        splitViewCreated = true
                    }
                }

                if (!splitViewCreated) {
                    loge(
                        TAG,
                        "Unable to show playlist because no PlaylistDataManager was found for playlist $playlistId"
                    )
                }
                success = splitViewCreated
            } else if (currentTagId != null) {
                loge(TAG, "Unable to show playlist because no tag was found for placementId $placementId")
            } else {
                loge(TAG, "Unable to show playlist because no tagId was found for placementId $placementId")
            }
        }
        return success
    }

    override fun setCloseButtonPosition(
        closeButtonPosition: Position,
        lp: RelativeLayout.LayoutParams,
        closeButtonStyle: PlayerConfigCloseStyle?,
        playerMargin: Int,
        rightAlignId: Int
    ) {
        log(
            TAG,
            "setCloseButtonPosition() called with: closeButtonPosition = $closeButtonPosition, lp = $lp, closeButtonStyle = $closeButtonStyle, playerMargin = $playerMargin, rightAlignId = $rightAlignId"
        )
        val splitView = this.splitView
        if (splitView != null) {
            // The button's top lines up with the player's top, offset by the player margin, and
            // its right edge lines up with the split view's, inset by the style's right value or
            // 0.
            val splitId = splitView.id
            // Align with the player's top and the split view's right edge
            lp.addRule(RelativeLayout.ALIGN_TOP, id)
            lp.setMargins(0, playerMargin, closeButtonStyle?.right ?: 0, 0)
            lp.addRule(RelativeLayout.ALIGN_RIGHT, splitId)
        } else {
            super.setCloseButtonPosition(closeButtonPosition, lp, closeButtonStyle, playerMargin, rightAlignId)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Keeps the split matched to the player's new height and the width left over beside it.
        if (splitView != null) {
            resizeSplitView()
        }
    }

    private fun resizeSplitView() {
        splitView?.let { splitView ->
            // A split view kept without a parent container has no layout params to resize.
            val splitLayoutParams = splitView.layoutParams ?: return@let
            splitLayoutParams.width = splitWidth
            splitLayoutParams.height = measuredHeight
            splitView.layoutParams = splitLayoutParams
        }
    }

    override fun addPlayerView(player: PlayerWrapper) {
        // The split is placed before the player view is added; a false result still lets the
        // player be added.
        showSplitView()
        super.addPlayerView(player)
    }

    override fun onPlayerDetached(player: PlayerWrapper) {
        super.onPlayerDetached(player)
        // Runs after the base detach so the split view goes together with the player.
        hideSplitView()
    }
}
