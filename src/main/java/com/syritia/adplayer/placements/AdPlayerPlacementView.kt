package com.syritia.adplayer.placements

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.core.content.res.getBooleanOrThrow

import com.syritia.adplayer.AdPlayer
import com.syritia.adplayer.R
import com.syritia.adplayer.debug.LeakDetection
import com.syritia.adplayer.player.PlayerWrapper
import com.syritia.adplayer.player.PlayerWrapperView
import com.syritia.adplayer.tags.PlayerTag
import com.syritia.adplayer.utils.Percent
import com.syritia.adplayer.utils.TIME_TO_AVOID_ANR_MILLI
import com.syritia.adplayer.utils.getArea
import com.syritia.adplayer.utils.getVisibilityDescription
import com.syritia.adplayermp.PlacementId
import com.syritia.adplayermp.di.di
import com.syritia.adplayermp.di.lock
import com.syritia.adplayermp.platform.log
import com.syritia.adplayermp.platform.loge
import com.syritia.adplayermp.player.getAsWidth
import com.syritia.adplayermp.utils.CoroutineContextProvider

import java.io.InvalidClassException
import java.util.concurrent.locks.Lock

import kotlin.concurrent.withLock
import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * A view that is used to display AdPlayer ads in the host app UI.
 *
 * A player is shown in the placement once a player tag is attached with
 * attachPlayerTag (or with the player_tag XML attribute).
 */
open class AdPlayerPlacementView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    type: PlacementType,
    parentPlacementId: PlacementId? = null
) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val TAG = AdPlayerPlacementView::class.simpleName.toString()

    /**
     * The shared DI lock is held only while the delegate is taken from di. The value is then read
     * through that delegate.
     */
    private val coroutineContextProvider: CoroutineContextProvider by (lock.lock as Lock).withLock {
        di.inject(CoroutineContextProvider::class)
    }
    /**
     * Its running coroutines are cancelled in onDetachedFromWindow.
     */
    private val coroutineScope = CoroutineScope(coroutineContextProvider.default)

    // Placements provider
    private val placementsProvider: PlacementsProvider by (lock.lock as Lock).withLock {
        di.inject(PlacementsProvider::class)
    }

    /** @suppress */
    // Logic
    internal val logic = AdPlayerPlacementViewLogic(
        parentPlacementId,
        type,
        TAG
    )

    /**
     * Kept in a field so the same instance can be removed on detach.
     */
    private val scrollListener: ViewTreeObserver.OnScrollChangedListener =
        ViewTreeObserver.OnScrollChangedListener { logic.reportExposure(exposure, "scrollListener") }

    /**
     * These scratch rects are reused by every exposure read, so no Rect is allocated per scroll.
     * Their contents are valid only within one read.
     */
    private val fullVisibleArea = Rect()
    private val fullDrawingRect = Rect()
    private val currentlyDrawingAt = Rect()

    /**
     * Global offset filled by getGlobalVisibleRect alongside currentlyDrawingAt.
     */
    private val globalOffset = Point()

    /**
     * The running height collector, or null after a detach until the next attach.
     */
    private var heightCollectorJob: Job? = null

    /**
     * Null when no floating scope was given in XML. Otherwise it is resolved against rootView on
     * each attach.
     */
    private var floatingScopeId: Int? = null

    init {
        // AdPlayer must already be initialized before any placement is built.
        AdPlayer.checkIfInitialized()
        // The typed array must be recycled once the attributes are read.
        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.AdPlayerPlacementView,
            0, 0
        )

        // Empty tag and label strings are treated as absent.
        a.getString(R.styleable.AdPlayerPlacementView_player_tag)?.let {
            if (it.isNotEmpty()) {
                logic.attachPlayerTag(it)
            }
        }
        a.getString(R.styleable.AdPlayerPlacementView_label)?.let {
            if (it.isNotEmpty()) {
                logic.label = it
            }
        }
        val floatingScopeResId =
            a.getResourceId(R.styleable.AdPlayerPlacementView_floating_scope, 0)
        // A resource id of 0 means the floating_scope attribute was not given.
        if (floatingScopeResId > 0) {
            this.floatingScopeId = floatingScopeResId
        }
        // getBooleanOrThrow throws when the attribute is absent. The throw is caught so the
        // logic's default stays.
        try {
            // the attribute is optional, a missing value is ignored
            val allowFloatingAbove =
                a.getBooleanOrThrow(R.styleable.AdPlayerPlacementView_allow_floating_above)
            logic.allowFloatingAbove = allowFloatingAbove
        } catch (_: Throwable) {
        }

        a.recycle()

        logic.extLog(
            "initialized with placementId=${placementId}, label=${logic.label} tagId=${logic.tagId?.toString() ?: "null"}"
        )

        heightCollectorJob = launchHeightCollector()
    }

    // Heights are collected off the main thread and applied in a post. A value that arrives
    // before the view has layout params is dropped, not retried.
    private fun launchHeightCollector(): Job {
        return coroutineScope.launch {
            logic.placementHeight.collect { newValue ->
                log(TAG, "placementHeight changed to $newValue")
                layoutParams ?: return@collect
                this@AdPlayerPlacementView.post {
                    // The layout params are read again inside the post because they may have
                    // changed since the check. Reassigning them requests a new layout.
                    val l = layoutParams
                    l.height = newValue
                    layoutParams = l
                }
            }
        }
    }
    //
    // Public API
    //
    /**
     * Gets the ID of this placement.
     */
    internal val placementId
        get() = logic.placementId

    /**
     * Gets the [PlacementType] this [AdPlayerPlacementView] was created as.
     */
    internal val type
        get() = logic.type

    /**
     * Debug logging for this placement.
     *
     * When `true`, the placement writes extended log messages.
     */
    var extendedLogging: Boolean
        set(value) {
            logic.extendedLogging = value
        }
        get() = logic.extendedLogging

    /**
     * Identifier of the attached [PlayerTag], if any.
     *
     * The identifier of the [PlayerTag] that is attached to this placement. If
     * no tag is attached, returns null.
     */
    val playerTagId: String?
        get() = logic.playerTagId

    /**
     * [String] label for the [AdPlayerPlacementView] for debugging purposes.
     *
     * String that can be used to identify the placement in the logs.
     */
    var label
        get() = logic.label
        set(value) {
            logic.label = value
        }

    /**
     * Current priority setting for this placement.
     *
     * Default priority is [DEFAULT_PLACEMENT_PRIORITY].
     */
    var priority
        get() = logic.priority
        set(value) {
            logic.priority = value
        }

    /**
     * Indicates whether the player appearance should be animated.
     */
    var animateAppearance
        set(value) {
            logic.animateAppearance = value
        }
        get() = logic.animateAppearance

    /**
     * Animation duration in milliseconds for the player appearance animation.
     */
    var appearanceAnimationDuration
        set(value) {
            logic.appearanceAnimationDuration = value
        }
        get() = logic.appearanceAnimationDuration

    /**
     * True if the ad should only appear on a successful play event.
     */
    var appearOnPlay
        set(value) {
            logic.appearOnPlay = value
        }
        get() = logic.appearOnPlay

    /**
     * Whether the floating player may be shown above this placement.
     *
     * Can also be set with the allow_floating_above XML attribute.
     */
    var allowFloatingAbove
        get() = logic.allowFloatingAbove
        set(value) {
            logic.allowFloatingAbove = value
        }

    //
    // Priority related functions
    //
    /**
     * Constants for different priority levels of AdPlayerPlacementView.
     *
     * [DEFAULT_PLACEMENT_PRIORITY]: Default priority level for a placement.
     * [MIN_PLACEMENT_PRIORITY]: Lowest priority level for a placement.
     * [MAX_PLACEMENT_PRIORITY]: Highest priority level for a placement.
     */
    companion object {
        const val DEFAULT_PLACEMENT_PRIORITY = 100
        const val MIN_PLACEMENT_PRIORITY = 10
        const val MAX_PLACEMENT_PRIORITY = 9999
    }

    /**
     * Placements inflated from XML or built in code without a type are Inread.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, PlacementType.Inread)

    constructor(context: Context) : this(context, null, 0, PlacementType.Inread)

    /**
     * Attaches the placement to a player by its playerTagId.
     *
     * Calling this method on an already-attached placement changes the playerTagId
     * to which the placement is attached.
     */
    fun attachPlayerTag(playerTagId: String) {
        logic.attachPlayerTag(playerTagId)
        // The attached tag can change the placement height, so a new layout is requested. Exposure
        // is then reported at once.
        requestLayout() // request a new layout pass for the attached tag
        logic.reportExposure(exposure, "attachPlayerTag", true)
    }

    /**
     * Sets the ViewGroup within which the player of this placement may float.
     *
     * The scope can also be given in XML with the floating_scope attribute; it is
     * then looked up in the root view when the placement is attached to the window.
     */
    @Throws(InvalidClassException::class)
    fun setFloatingScope(viewGroup: ViewGroup) {
        logic.setFloatingScope(viewGroup)
    }
    //
    // End of public API
    //
    /** @suppress
     * Adds a player view to this placement.
     *
     * Adds a player view as a child to this placement.
     */
    internal open fun addPlayerView(player: PlayerWrapper) {
        // Only PlayerWrapperView players can be added. Any other player is logged and not added.
        val playerAsView = player as? PlayerWrapperView
        if (playerAsView != null) {
            val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            addView(playerAsView, params)
            player.onAttachedToPlacement()
            logic.onPlayerAttached()
            logic.reportExposure(exposure, "addPlayerView")
            // Fullscreen mode follows the placement type on every add.
            player.setFullscreen(logic.type is PlacementType.Fullscreen)
        } else {
            loge(
                TAG,
                "addPlayerView: player is not PlayerWrapperViewImpl"
            )
        }
    }

    /**
     * Call when the player changes size.
     *
     * Call this method when the player changes size.
     */
    internal fun onPlayerSizeChanged() {
        log(TAG, "onPlayerSizeChanged() called")

        logic.handleSizeChange(true)
        logic.reportExposure(exposure, "onPlayerSizeChanged")
    }

    /** @suppress
     * Sets the priority of the Placement to the provided value.
     */
    internal fun setPriorityInternal(priority: Int) {
        // This writes the internal priority directly, not through the priority property.
        logic.priorityInternal.value = priority
        logic.extLog("priority set to: $priority")
    }

    /** @suppress
     * Returns the exposure of this placement
     *
     * Returns the visible share of the placement on screen as a percentage along with the hidden offsets as a HiddenOffset.
     *
     * Note:
     * if the area of the placement is zero, we return 0 as the exposure to avoid dividing by zero.
     */
    internal open val exposure: Exposure
        get() {
            // The previous exposure supplies the hidden offsets kept by the early returns and by
            // the sides not chosen below.
            val oldExposure = logic.exposure.value
            if (!isShown) {
                return Exposure(Percent.ZERO, oldExposure.hiddenOffset)
            }
            // This fills currentlyDrawingAt with the visible part in window coordinates. It runs
            // before the height fix-up, which changes only layout params.
            val isVisible = this.getGlobalVisibleRect(currentlyDrawingAt, globalOffset)
            // A zero-height placement is grown to 1 pixel through its layout params, so reading
            // exposure can change layout. Later reads then get a non-empty rect to measure.
            if (height == 0) {
                // make sure the view does not stay at 0 height
                val l = layoutParams
                l.height = 1
                layoutParams = l
            }
            if (!isVisible) {
                return Exposure(Percent.ZERO, oldExposure.hiddenOffset)
            }

            getWindowVisibleDisplayFrame(fullVisibleArea)
            getDrawingRect(fullDrawingRect)

            // player view doesn't necessarily fill the entire placement view.
            // The part of the placement below the player is left out
            // of the Exposure calculation.
            val playerTag = logic.playerTag
            if (playerTag != null) {
                // The placement may be taller than the player at this width. The strip below the
                // player is cut from both rects. Example: placement 300 px, player 250 px, so 50
                // px is removed from each bottom.
                val playerShrinkHeight =
                    playerTag.getPlacementHeightForWidth(
                        getAsWidth(measuredWidth),
                        logic.type
                    ) - playerTag.getPlayerHeightForWidth(
                        getAsWidth(measuredWidth),
                        type
                    )

                currentlyDrawingAt.set(
                    currentlyDrawingAt.left,
                    currentlyDrawingAt.top,
                    currentlyDrawingAt.right,
                    minOf(
                        currentlyDrawingAt.bottom,
                        globalOffset.y + fullDrawingRect.bottom - playerShrinkHeight
                    )
                )
                fullDrawingRect.set(
                    fullDrawingRect.left,
                    fullDrawingRect.top,
                    fullDrawingRect.right,
                    fullDrawingRect.bottom - playerShrinkHeight
                )

                // After that cut, only the strip below the player may have been on screen. The
                // rect is then empty or inverted and counts as not exposed.
                if (currentlyDrawingAt.bottom <= currentlyDrawingAt.top) {
                    return Exposure(Percent.ZERO, oldExposure.hiddenOffset)
                }
            }

            // intersect narrows currentlyDrawingAt in place to its overlap with the window's
            // visible frame. It returns false, leaving the rect unchanged, when they don't
            // overlap.
            if (!currentlyDrawingAt.intersect(fullVisibleArea)) {
                return Exposure(Percent.ZERO, oldExposure.hiddenOffset)
            }

            // Guards Percent.ofFraction against a zero denominator.
            if (getArea(fullDrawingRect) == 0) {
                return Exposure(Percent.ZERO, oldExposure.hiddenOffset)
            }

            // Example: 1080x200 visible out of a 1080x400 drawing rect gives 50%.
            val visibilityPercentage =
                Percent.ofFraction(getArea(currentlyDrawingAt), getArea(fullDrawingRect))

            // Left/right is chosen by comparing horizontal centers with the drawing rect.
            // Top/bottom is chosen against the center of the window's visible area. The side not
            // chosen keeps its previous offset.
            val hiddenRect = HiddenOffset(
                left = if (currentlyDrawingAt.centerX() <= fullDrawingRect.centerX()) {
                    // The offset is the size difference only. Example: drawing height 400 and
                    // visible height 200 give a top or bottom offset of 200.
                    abs(currentlyDrawingAt.width() - fullDrawingRect.width())
                } else {
                    oldExposure.hiddenOffset.left
                },
                right = if (currentlyDrawingAt.centerX() > fullDrawingRect.centerX()) {
                    abs(currentlyDrawingAt.width() - fullDrawingRect.width())
                } else {
                    oldExposure.hiddenOffset.right
                },
                // if it's above the center of the visible area, the top part is hidden
                top = if (currentlyDrawingAt.centerY() < fullVisibleArea.centerY()) {
                    abs(currentlyDrawingAt.height() - fullDrawingRect.height())
                } else {
                    oldExposure.hiddenOffset.top
                },
                // if it's below the center of the visible area (including the center), the bottom part is hidden
                bottom = if (currentlyDrawingAt.centerY() >= fullVisibleArea.centerY()) {
                    abs(currentlyDrawingAt.height() - fullDrawingRect.height())
                } else {
                    oldExposure.hiddenOffset.bottom
                }
            )

            // A fully visible placement resets every hidden offset to zero.
            return Exposure(
                visibilityPercentage,
                if (visibilityPercentage == Percent.ONE_HUNDRED) HiddenOffset() else hiddenRect
            )
        }

    /** @suppress
     * Called when player is detached from this placement
     *
     * This method is called when the player is detached from this placement.
     */
    internal open fun onPlayerDetached(player: PlayerWrapper) {
        logic.onPlayerDetached(player)
    }

    /**
     * Saves the placement state together with the state of the superclass.
     */
    override fun onSaveInstanceState(): Parcelable? {
        // The logic wraps the superclass state. onRestoreInstanceState unwraps it from the Bundle.
        return logic.onSaveInstanceState(super.onSaveInstanceState())
    }

    /**
     * Restores the placement state from the bundle.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        // A Bundle is taken as state produced by the logic. Any other state goes straight to the
        // superclass.
        if (state is Bundle) {
            val stateToSave = logic.onRestoreInstanceState(state)
            super.onRestoreInstanceState(stateToSave)
            return
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     *  Called when the system device configuration like locales, fonts, screen size, night mode...
     *  is changed, and this View is part of view-hierarchy.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        log(TAG, "onConfigurationChanged() called with: newConfig = $newConfig")
    }

    /**
     * Called when its view needs to be laid out
     *
     * Passes the layout to the placement logic and updates the exposure of the placement.
     *
     * @param changed                   Indicates whether the size or position of the view has changed.
     * @param left                      The left edge of the view's bounding box in pixels.
     * @param top                       The top edge of the view's bounding box in pixels.
     * @param right                     The right edge of the view's bounding box in pixels.
     * @param bottom                    The bottom edge of the view's bounding box in pixels.
     *
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // super runs first so the children are laid out before the logic reads measuredWidth.
        super.onLayout(changed, left, top, right, bottom)

        logic.onLayout(changed, left, top, right, bottom, measuredWidth)
        logic.reportExposure(exposure, "onLayout")
    }

    /**
     * Called when the visibility of a view or any of its ancestor views changed.
     * Reports an exposure update when the visibility changes.
     *
     * @param changedView       the view whose visibility has changed
     * @param visibility        the new visibility status
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        // Exposure is reported before the logic handles the visibility change.
        logic.reportExposure(exposure, "onVisibilityChanged")
        logic.onVisibilityChanged()
        logic.extLog("onVisibilityChanged: ${getVisibilityDescription(visibility)}")
    }

    /**
     * Called when the view is attached to the window.
     *
     * Registers the placement with the placements provider, listens for scroll changes,
     * reports the exposure and applies the floating scope given in XML, if any.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        logic.extLog("onAttachedToWindow")

        // Registered on every attach and removed with onPlacementViewDestroyed on every detach.
        placementsProvider.onPlacementViewCreated(this)

        viewTreeObserver.addOnScrollChangedListener(scrollListener)

        if (heightCollectorJob == null) {
            heightCollectorJob = launchHeightCollector()
        }

        // Exposure is reported here only when the logic's attach handling returns true.
        if (logic.onAttachedToWindow()) {
            logic.reportExposure(exposure, "onAttachedToWindow", true)
        }

        // set floating scope from xml, if any
        this.floatingScopeId?.let { floatingScopeId ->
            try {
                val floatingScope = rootView.findViewById<ViewGroup>(floatingScopeId)
                if (floatingScope != null) {
                    log(TAG, "setting floating scope from xml")
                    setFloatingScope(floatingScope)
                } else {
                    log(TAG, "floating scope from xml not found")
                }
            } catch (e: Throwable) {
                loge(
                    TAG,
                    "onAttachedToWindow: failed to set floating scope from xml: ${e.message}",
                    e
                )
            }
        }
    }


    /**
     * Called when the view is detached from the window.
     *
     * This method is called when the view is detached from the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        logic.extLog("onDetachedFromWindow")
        // The same listener instance added on attach is removed here.
        viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        logic.onDetachedFromWindow()

        // waits at most one second for this placement's coroutines to finish
        val detachedJobs = coroutineScope.coroutineContext.job.children.toList()
        heightCollectorJob = null
        this.post {
            try {
                runBlocking {
                    withTimeout(TIME_TO_AVOID_ANR_MILLI) {
                        detachedJobs.forEach { it.cancelAndJoin() }
                    }
                }
            } catch (e: TimeoutCancellationException) {
            }
        }

        LeakDetection.trackViewRetention(this, "placement ${logic.who} was detached")
        // Unregisters the placement by id, matching onPlacementViewCreated on attach.
        placementsProvider.onPlacementViewDestroyed(placementId)

    }

    /**
     * Called when the view has finished a temporary detach.
     */
    override fun onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach()

        log(TAG, "onFinishTemporaryDetach() called")
    }

    /**
     * Called when the window containing this view has had its visibility changed.
     *
     * @param visibility The new visibility of the window. One of View.GONE,
     *                   View.VISIBLE, or View.INVISIBLE.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        log(
            TAG,
            "onWindowVisibilityChanged() called with: visibility = ${getVisibilityDescription(visibility)}"
        )
    }

    /**
     * Called when the [AdPlayerPlacementView]'s size has changed.
     *
     * This method is called when the [AdPlayerPlacementView]'s size has changed.
     *
     * @param w The new width of the [AdPlayerPlacementView].
     * @param h The new height of the [AdPlayerPlacementView].
     * @param oldw The previous width of the [AdPlayerPlacementView].
     * @param oldh The previous height of the [AdPlayerPlacementView].
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        logic.onSizeChanged(w, h, oldw, oldh)
        logic.reportExposure(exposure, "onSizeChanged")
    }

    /**
     * Return the [String] representation of this [AdPlayerPlacementView],
     * as given by its placement logic.
     */
    override fun toString(): String {
        return logic.toString()
    }

}
