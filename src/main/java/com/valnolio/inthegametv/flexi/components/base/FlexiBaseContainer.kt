/*
 * A card view that stacks a background colour layer, a background image and a LinearLayout for
 * content inside one FrameLayout, and runs its own Lifecycle tied to window attachment. Attaching
 * moves that lifecycle to RESUMED and detaching moves it to DESTROYED, so coroutines started
 * through executeAsync are cancelled once the view leaves the window. Loading the background image
 * drives backgroundImageState, which starts as the only entry in waitableStates. setupBorder
 * derives the corner radius, stroke and clipping outline from a border and a video rect.
 */
package com.valnolio.inthegametv.flexi.components.base

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import com.google.android.material.card.MaterialCardView
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.FlexiWaitableState
import com.valnolio.inthegametv.flexi.domain.model.FlexiBackground
import com.valnolio.inthegametv.flexi.domain.model.FlexiBorder
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import com.valnolio.inthegametv.flexi.utils.DesignUtils
import com.valnolio.inthegametv.utils.ImageUtils
import com.valnolio.inthegametv.utils.dpToPixel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

abstract class FlexiBaseContainer(context: Context) : MaterialCardView(context),
    IFlexiWaitable,
    LifecycleOwner {

    /**
     * The sole direct child of the card; its children are added in drawing order, so the colour
     * layer is at the bottom, the image above it and viewGroupChildren on top.
     */
    protected val viewGroup = FrameLayout(context)
    protected val viewGroupChildren = LinearLayout(context)
    protected val backgroundView = FrameLayout(context)
    protected val backgroundImageView = ImageView(context)
    /**
     * Set to true only in onReady, after the IFlexiWaitable default has run.
     */
    protected var isReady = false

    protected val backgroundImageState = MutableStateFlow<FlexiWaitableState>(
        FlexiWaitableState.NOT_READY("FlexiBaseContainer_BackgroundImageState")
    )

    /**
     * Mutable so that subclasses can append their own states next to the background image state.
     */
    override val waitableStates =
        mutableListOf<StateFlow<FlexiWaitableState>>(backgroundImageState)

    /**
     * A var because onAppear swaps in a new registry after a DESTROYED one.
     */
    private var lifecycleRegistry = LifecycleRegistry(this)

    init {
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED

        // Drops the card's own background drawable so that the visible background comes from
        // backgroundView and backgroundImageView.
        background = null

        viewGroup.apply {
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        }

        backgroundView.apply {
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        }
        viewGroup.addView(backgroundView)

        backgroundImageView.apply {
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        }
        viewGroup.addView(backgroundImageView)

        viewGroupChildren.apply {
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        }
        viewGroup.addView(viewGroupChildren)

        addView(viewGroup)

        // Both elevations are zeroed so the card casts no shadow.
        elevation = 0f
        cardElevation = 0f
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAppear()
    }

    override fun onDetachedFromWindow() {
        // Runs before super so the lifecycle, and with it lifecycleScope, is destroyed while the
        // view is still attached.
        onDisappear()
        super.onDetachedFromWindow()
    }

    override val lifecycle: Lifecycle get() {
        return lifecycleRegistry
    }

    /**
     * The job lives in the scope of the registry that is current at call time, so detaching the
     * view cancels it.
     */
    protected fun executeAsync(block: suspend CoroutineScope.() -> Unit): Job {
        return lifecycleScope.launch {
            block()
        }
    }

    private fun onAppear() {
        // A destroyed registry cannot move again, so a fresh one (with a fresh lifecycleScope) is
        // used when the view is attached again.
        if (lifecycleRegistry.currentState == Lifecycle.State.DESTROYED) {
            lifecycleRegistry = LifecycleRegistry(this)
        }
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    private fun onDisappear() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

    override fun onReady() {
        super.onReady()
        isReady = true
    }

    /**
     * Works like the one-argument overload, except that DesignUtils is called with explicit null,
     * null and 0f; flexiBorder and flexiVideoRect are not read here.
     */
    protected fun setBackground(
        flexiBackground: FlexiBackground,
        flexiBorder: FlexiBorder,
        flexiVideoRect: FlexiVideoRect,
    ) {
        // With no image the state becomes READY at once, so waiters are not blocked; otherwise the
        // load callbacks set READY on success or TERMINATING_ERROR on failure.
        if (!flexiBackground.image.isNullOrEmpty()) {
            ImageUtils.loadImageDrawable(backgroundImageView, flexiBackground.image,
                {
                    backgroundImageState.value = FlexiWaitableState.READY
                },
                {
                    backgroundImageState.value = FlexiWaitableState.TERMINATING_ERROR
                })
        }
        else {
            backgroundImageState.value = FlexiWaitableState.READY
        }
        with(DesignUtils) {
            backgroundView.setBackground(flexiBackground, null, null, 0f)
        }
    }

    protected fun setBackground(flexiBackground: FlexiBackground) {
        if (!flexiBackground.image.isNullOrEmpty()) {
            ImageUtils.loadImageDrawable(backgroundImageView, flexiBackground.image,
                {
                    backgroundImageState.value = FlexiWaitableState.READY
                },
                {
                    backgroundImageState.value = FlexiWaitableState.TERMINATING_ERROR
                })
        }
        else {
            backgroundImageState.value = FlexiWaitableState.READY
        }
        with(DesignUtils) {
            backgroundView.setBackground(flexiBackground)
        }
    }

    /**
     * width is 2 dp converted to pixels and serves as both the content padding and the stroke
     * width.
     */
    protected fun setupBorder(videoRect: FlexiVideoRect, border: FlexiBorder?, adjustPadding: Boolean = false) {
        val width = 2.dpToPixel(context)
        // The padding insets the content by the stroke width, so the stroke is not drawn over by
        // children; it is only touched when adjustPadding is true.
        if (adjustPadding) {
            if (border?.hasBorder == true) {
                viewGroupChildren.setPadding(width, width, width, width)
            }
            else {
                viewGroupChildren.setPadding(0, 0, 0, 0)
            }
        }
        border?.let {
            // The radius comes from the shorter side of the video rect and is rounded to a whole
            // pixel, for example 12.6 becomes 13f; the same value then shapes the clipping
            // outline.
            radius = border.getBorderRadius(videoRect.getMinSideLength()).roundToInt().toFloat()
            setCorners(radius.roundToInt())
            strokeColor = if (border.hasBorder) {
                border.argbColor
            } else {
                Color.TRANSPARENT
            }
            // The stroke width depends on opacity, while the colour depends on hasBorder, so a
            // border with hasBorder false still gets a transparent 2 dp stroke when its opacity is
            // above zero.
            strokeWidth = if (border.opacityAsFloat > 0) {
                width
            } else {
                0
            }
        }
    }

    private fun setCorners(cornerRadius: Int) {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // Alpha 0 keeps the outline from casting a shadow, and the size is read at call
                // time so the outline follows resizes.
                outline.alpha = 0f
                outline.setRoundRect(0, 0, view.width, view.height, cornerRadius.toFloat())
            }
        }
        // Clips the background image and the content to the rounded rectangle.
        clipToOutline = true
    }

}
