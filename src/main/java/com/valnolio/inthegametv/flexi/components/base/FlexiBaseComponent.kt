/*
 * Wraps a child view in a rounded card with a background colour layer and a background image
 * layer, then styles it from a FlexiElement model. proceed stores the model, sizes the card and
 * applies a basic or focusable design. Focusable designs swap the whole basic design whenever the
 * child's focus, press or selection changes. Readiness is reported through state flows for the
 * background image, the focused background image and the child content. The card is its own
 * LifecycleOwner, resumed on window attach and destroyed on detach, and sends one impression event
 * either on attach or in onReady, depending on the presentation's waitOnReady.
 */
package com.valnolio.inthegametv.flexi.components.base

import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import com.google.android.material.card.MaterialCardView
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable.FlexiWaitableState
import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent
import com.valnolio.inthegametv.flexi.data.NetworkCallExecutorImpl
import com.valnolio.inthegametv.flexi.domain.FlexiAnalyticsImpl
import com.valnolio.inthegametv.flexi.domain.model.FlexiBackground
import com.valnolio.inthegametv.flexi.domain.model.FlexiBorder
import com.valnolio.inthegametv.flexi.domain.model.FlexiColumnKind
import com.valnolio.inthegametv.flexi.domain.model.FlexiDesignBasic
import com.valnolio.inthegametv.flexi.domain.model.FlexiDesignFocusable
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoMetadata
import com.valnolio.inthegametv.flexi.domain.model.FlexiVideoRect
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.flexi.utils.DesignUtils
import com.valnolio.inthegametv.flexi.utils.FlexiRectUtils
import com.valnolio.inthegametv.utils.ImageUtils
import com.valnolio.inthegametv.utils.Logger
import com.valnolio.inthegametv.utils.SelectableView
import com.valnolio.inthegametv.utils.adjustAlpha
import com.valnolio.inthegametv.utils.dpToPixel
import com.valnolio.inthegametv.utils.parseHexColorSafely
import com.valnolio.inthegametv.utils.setupPressedListener
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The base class for all Flexi Components.
 * View Hierarchy:
 * FlexiBaseComponent (MaterialCardView)
 * |-> ViewGroup (FrameLayout)
 *  |-> Background (FrameLayout)
 *  |-> BackgroundImage (ImageView)
 *  |-> ChildComponent (T)
 *
 */
abstract class FlexiBaseComponent<T : View>(
    context: Context,
    internal val childComponent: T,
    isFocusable: Boolean = false,
    private val adjustPadding: Boolean = true,
    private val setupRect: Boolean = true,
    private val isColumnContainer: Boolean = false,
    protected var onPressedDelegate: () -> Unit = {},
) : MaterialCardView(context),
    IFlexiComponent<FlexiElement>,
    LifecycleOwner, IFlexiWaitable {
    // The init block moves it to INITIALIZED; onAppear replaces a DESTROYED one.
    private var lifecycleRegistry: LifecycleRegistry = LifecycleRegistry(this)
    // The design code sets this to READY when there is no image; otherwise the image loader
    // callbacks or the gif player settle it. Each NOT_READY tag includes this instance's toString
    // so waiters can be told apart.
    protected val backgroundImageState: MutableStateFlow<FlexiWaitableState> =
        MutableStateFlow(FlexiWaitableState.NOT_READY("${this}_BackgroundImage"))
    // Listed in waitableStates only for focusable components. A basic design marks it READY at
    // once, and prefetchBackground settles it for focusable ones.
    private val backgroundImageFocusedState: MutableStateFlow<FlexiWaitableState> =
        MutableStateFlow(FlexiWaitableState.NOT_READY("${this}_BackgroundImageFocusedState"))
    // Public so code outside this class can report the child's content; nothing in this class
    // changes it.
    val childContentState: MutableStateFlow<FlexiWaitableState> =
        MutableStateFlow(FlexiWaitableState.NOT_READY("${this}_ChildContentState"))
    // Built once, when the object is created, from isFocusable: the focused state first (only if
    // focusable), then the background image state and the child content state.
    override val waitableStates =
        listOfNotNull(
            if (isFocusable) {
                backgroundImageFocusedState
            } else {
                null
            },
            backgroundImageState,
            childContentState,
        ).toMutableList()
    // Called first inside the focus listener that setFocusableDesign installs, before the
    // background is swapped. That listener replaces any listener set directly on the child, so
    // outside code should use this field instead.
    protected var childFocusChangeListener: View.OnFocusChangeListener? = null

    protected var flexiPresentation: FlexiMainComponent.FlexiPresentation? = null
    // Reads the presentation stored by proceed and falls back to false before then. It is separate
    // from the waitOnReady argument that proceed passes down to the design code.
    protected val waitOnReady get() = flexiPresentation?.let { it.waitOnReady } ?: false
    protected var flexiController: FlexiController? = null
    internal var isRefreshable = false
    internal var model: FlexiElement? = null
    private var isReady = false
    protected val viewGroup: FrameLayout = FrameLayout(context)
    private val backgroundView: FrameLayout = FrameLayout(context)
    private val backgroundImageView: ImageView = ImageView(context)
    internal val isFocusableChild = isFocusable
    // Non-null only for BUTTON models, where a button without frames gets DEFAULT. When present,
    // it takes precedence over a background's own frames in every image path below.
    internal val buttonFrames get() =
        if (model?.type == FlexiColumnKind.BUTTON) {
            model?.frames ?: FlexiVideoMetadata.Companion.DEFAULT
        } else {
            null
        }

    // Views are added in this order, so the colour layer draws at the bottom, the image in the
    // middle and the child on top. Every layer is MATCH_PARENT, so all of them cover the same
    // area.
    init {
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
        // One argument, so this calls the View overload and clears the card's own drawable, not
        // the private design overload below.
        setBackground(null)
        elevation = 0.0f
        cardElevation = 0.0f
        preventCornerOverlap = false
        viewGroup.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        backgroundView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        viewGroup.addView(backgroundView)
        backgroundImageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        viewGroup.addView(backgroundImageView)
        childComponent.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        childComponent.background = null
        viewGroup.addView(childComponent)
        // Only focusable components let the child take focus and clicks. setFocusableDesign
        // depends on that for its focus and press callbacks.
        childComponent.isFocusable = isFocusable
        childComponent.isClickable = isFocusable
        addView(viewGroup)
        this.elevation = 0f
        this.cardElevation = 0f
    }

    // Call this before the view is attached: onAttachedToWindow only sends an impression when
    // model is already set. Column containers skip the design step, so nothing here marks their
    // background states ready.
    override fun proceed(
        model: FlexiElement,
        waitOnReady: Boolean,
        mainObjectComponent: FlexiObjectComponent?,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController,
    ) {
        isReady = !waitOnReady
        this.model = model
        this.flexiPresentation = flexiPresentation
        this.flexiController = flexiController
        isRefreshable = model.isRefreshable()
        if (setupRect) {
            // model.rect must be non-null whenever setupRect is true or a design is applied.
            FlexiRectUtils.setupFlexiRect(this, model.rect!!)
        }
        if (!isColumnContainer) {
            val design = model.designsNotNull
            // Design types other than these two leave the card unstyled.
            when (design) {
                is FlexiDesignBasic -> {
                    setNonFocusableDesign(
                        rect = model.rect!!,
                        flexiDesign = design,
                        adjustPadding = adjustPadding,
                        gifPlayer = gifPlayer,
                        lifecycleScope = lifecycleScope,
                        waitOnReady = waitOnReady,
                    )
                    setFontProperty((model.designs as FlexiDesignBasic))
                }
                is FlexiDesignFocusable -> {
                    setFocusableDesign(
                        rect = model.rect!!,
                        flexiDesign = model.designs as FlexiDesignFocusable,
                        adjustPadding = adjustPadding,
                        gifPlayer = gifPlayer,
                        lifecycleScope = lifecycleScope,
                        waitOnReady = waitOnReady,
                    )
                }
            }
        }
    }

    // The event is launched in lifecycleScope, so it is cancelled if the view is detached first.
    // It is skipped when the model has no analytics or their conversion yields null.
    private fun fireImpressionEvent(model: FlexiElement) {
        lifecycleScope.launch {
            model.analytics?.toAnalyticsEvent()?.let {
                FlexiAnalyticsImpl(NetworkCallExecutorImpl()).emit(it)
            }
        }
    }

    // Pairs with onAttachedToWindow: when the presentation waits, the impression is sent here;
    // otherwise it is sent on attach.
    override fun onReady() {
        isReady = true
        lifecycleScope.launch {
            if (waitOnReady) {
                model?.let { fireImpressionEvent(it) }
            }
        }
    }

    // The stroke width is always 2dp; at a density of 2.0 that is 4px. When adjustPadding is set,
    // the same amount pads the child on every side so it does not cover a visible border. A null
    // border leaves the earlier radius and stroke as they were.
    private fun setupBorder(
        videoRect: FlexiVideoRect,
        border: FlexiBorder?,
        adjustPadding: Boolean = false,
    ) {
        val defaultStrokeWidth = 2.dpToPixel(context)
        if (adjustPadding) {
            if (border != null && border.hasBorder) {
                childComponent.setPadding(defaultStrokeWidth, defaultStrokeWidth, defaultStrokeWidth, defaultStrokeWidth)
            } else {
                childComponent.setPadding(0, 0, 0, 0)
            }
        }
        border?.let {
            // The radius comes from the rect's shorter side, so wide and tall rects with the same
            // border get corners scaled to their smaller dimension.
            radius = it.getBorderRadius(videoRect.getMinSideLength())
            setCorners(radius.roundToInt())
            val borderColor = parseHexColorSafely(border.color)
            // A colour that fails to parse falls back to 0 before the border opacity is applied.
            strokeColor = adjustAlpha(borderColor ?: 0, border.opacityAsFloat)
            strokeWidth = defaultStrokeWidth
        }
    }

    // The outline is read from the view's size each time it is queried, so the clip follows later
    // resizes. Alpha 0 makes any shadow cast from the outline fully transparent.
    private fun setCorners(cornerRadius: Int) {
        outlineProvider =
            object : ViewOutlineProvider() {
                override fun getOutline(
                    view: View,
                    outline: Outline,
                ) {
                    outline.alpha = 0.0f
                    outline.setRoundRect(0, 0, view.width, view.height, cornerRadius.toFloat())
                }
            }
        clipToOutline = true
    }

    // Handles the image in one of three ways: no URL clears the image and marks it READY; a motion
    // background goes to the gif player, which gets the state flow to settle; anything else goes
    // to ImageUtils, whose callbacks settle it. With a null gifPlayer, the motion path leaves the
    // state unchanged.
    private fun setBackground(
        flexiBackground: FlexiBackground,
        flexiBorder: FlexiBorder?,
        rect: FlexiVideoRect,
        gifPlayer: GifPlayer?,
        flexiVideoMetadata: FlexiVideoMetadata?,
        lastModified: String?,
        lifecycleScope: LifecycleCoroutineScope,
        waitOnReady: Boolean,
    ) {
        if (flexiBackground.image.isNullOrEmpty()) {
            backgroundImageView.setImageDrawable(null)
            backgroundImageState.value = FlexiWaitableState.READY
        } else if (flexiBackground.useMC(buttonFrames)) {
            gifPlayer?.preparePlayback(
                backgroundImageView,
                backgroundImageState,
                flexiBackground.image,
                buttonFrames ?: flexiVideoMetadata ?: FlexiVideoMetadata.Companion.DEFAULT,
                lastModified,
                lifecycleScope,
                waitOnReady,
                flexiBackground.manifest,
            )
        } else {
            ImageUtils.loadImageDrawable(
                imageView = backgroundImageView,
                url = flexiBackground.image,
                onSuccess = { backgroundImageState.value = FlexiWaitableState.READY },
                onError = { backgroundImageState.value = FlexiWaitableState.TERMINATING_ERROR },
            )
        }
        // The colour layer is always updated. Its radius is rounded to whole pixels to match
        // setCorners, so 12.6 becomes 13f; with no border it is 0f.
        with(DesignUtils) {
            backgroundView.setBackground(
                flexiBackground = flexiBackground,
                radius = flexiBorder?.getBorderRadius(rect.getMinSideLength())?.roundToInt()?.toFloat() ?: 0f,
            )
        }
    }

    // Applies border, background and font for one design state. Called directly for basic designs,
    // and again on every focus, press or selection change for focusable ones.
    private fun setNonFocusableDesign(
        rect: FlexiVideoRect,
        flexiDesign: FlexiDesignBasic,
        adjustPadding: Boolean,
        gifPlayer: GifPlayer?,
        lifecycleScope: LifecycleCoroutineScope,
        waitOnReady: Boolean,
        isFocusableParentDesign: Boolean = false,
    ) {
        // A basic design has no focused image, so that state is READY at once. Inside a focusable
        // design, the state belongs to prefetchBackground.
        if (!isFocusableParentDesign) {
            backgroundImageFocusedState.value = FlexiWaitableState.READY
        }

        setupBorder(
            videoRect = rect,
            border = flexiDesign.border,
            adjustPadding = adjustPadding,
        )
        if (flexiDesign.background != null) {
            val background = flexiDesign.background
            setBackground(
                flexiBackground = background,
                flexiBorder = flexiDesign.border,
                rect = rect,
                gifPlayer = gifPlayer,
                flexiVideoMetadata = buttonFrames ?: background.frames,
                lastModified = background.lastModified,
                lifecycleScope = lifecycleScope,
                waitOnReady = waitOnReady,
            )
        } else {
            backgroundImageView.setImageDrawable(null)
            backgroundImageState.value = FlexiWaitableState.READY
        }
        setFontProperty(flexiDesign)
    }

    // Loads the focused background ahead of time without showing it, only to settle the focused
    // state flow. The image is later shown by setBackground when focus arrives.
    private fun prefetchBackground(
        background: FlexiBackground?,
        isFocusedState: Boolean,
        gifPlayer: GifPlayer?,
    ) {
        val state = when {
            isFocusedState -> backgroundImageFocusedState
            else -> backgroundImageState
        }
        when {
            // A null background also takes this branch, because a null image counts as empty.
            background?.image.isNullOrEmpty() -> state.value = FlexiWaitableState.READY
            background?.useMC(buttonFrames) == true -> {
                // Errors thrown while preparing become TERMINATING_ERROR. With a null gifPlayer,
                // the call is skipped and the state still becomes READY.
                lifecycleScope.launch {
                    try {
                        gifPlayer?.prepare(
                            background.image,
                            background.lastModified,
                            buttonFrames ?: background.frames ?: FlexiVideoMetadata.Companion.DEFAULT,
                        )
                        state.value = FlexiWaitableState.READY
                    } catch (e: Exception) {
                        state.value = FlexiWaitableState.TERMINATING_ERROR
                    }
                }
            }
            else -> {
                ImageUtils.loadImage(
                    context = context,
                    url = background?.image,
                    onSuccess = { state.value = FlexiWaitableState.READY },
                    onError = { state.value = FlexiWaitableState.TERMINATING_ERROR },
                )
            }
        }
    }

    private fun setFontProperty(flexiDesign: FlexiDesignBasic) {
        if (childComponent is TextView && flexiDesign.font != null) {
            with(DesignUtils) {
                childComponent.setupFontProperties(
                    font = flexiDesign.font,
                    lifecycleOwner = this@FlexiBaseComponent,
                )
            }
        }
    }

    // Priority is focused, then selected, then unfocused. A null sub-design leaves the current
    // look in place. Each change reapplies the whole basic design, including border, padding and
    // the background image load.
    internal fun setFocusableDesign(
        rect: FlexiVideoRect,
        flexiDesign: FlexiDesignFocusable,
        adjustPadding: Boolean,
        gifPlayer: GifPlayer?,
        lifecycleScope: LifecycleCoroutineScope,
        waitOnReady: Boolean,
    ) {
        prefetchBackground(
            background = flexiDesign.focused?.background,
            isFocusedState = true,
            gifPlayer = gifPlayer,
        )
        val changeBackgroundDesign = { design: FlexiDesignFocusable, hasFocus: Boolean, isSelected: Boolean ->
            val flexiDesignBasic =
                when {
                    hasFocus -> design.focused
                    isSelected -> design.selected
                    else -> design.unfocused
                }
            if (flexiDesignBasic != null) {
                setNonFocusableDesign(
                    rect = rect,
                    flexiDesign = flexiDesignBasic,
                    adjustPadding = adjustPadding,
                    gifPlayer = gifPlayer,
                    lifecycleScope = lifecycleScope,
                    waitOnReady = waitOnReady,
                    isFocusableParentDesign = true,
                )
            }
        }
        // Applies the design that matches the child's current state, before any listener fires.
        val hasFocus = childComponent.hasFocus()
        val isSelected = childComponent.isSelected
        changeBackgroundDesign(flexiDesign, hasFocus, isSelected)
        // A press counts as focus, so the pressed look uses the focused design. The delegate runs
        // only when pressed is true.
        childComponent.setupPressedListener { _, pressed ->
            changeBackgroundDesign(flexiDesign, pressed || childComponent.hasFocus(), childComponent.isSelected)
            // On click
            if (pressed) {
                onPressedDelegate()
            }
        }
        childComponent.setOnFocusChangeListener { view, hasFocus ->
            childFocusChangeListener?.onFocusChange(view, hasFocus)
            changeBackgroundDesign(flexiDesign, hasFocus, childComponent.isSelected)
        }
        (childComponent as? SelectableView)?.let {
            // Focus is read from the card itself, which also has focus when a descendant does.
            it.onSelectionChanged = { isSelected ->
                changeBackgroundDesign(flexiDesign, this@FlexiBaseComponent.hasFocus(), isSelected)
            }
        }
    }

    // onAppear runs first, so the launch below uses a resumed lifecycle, on a fresh registry after
    // a re-attach.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAppear()
        lifecycleScope.launch {
            if (!waitOnReady) {
                model?.let { fireImpressionEvent(it) }
            }
        }
    }

    // Destroying the lifecycle before the super call cancels coroutines in lifecycleScope, such as
    // gif preparation and pending impression events.
    override fun onDetachedFromWindow() {
        onDisappear()
        super.onDetachedFromWindow()
    }

    private fun onAppear() {
        Logger.d(this::class.java.simpleName, "onAppear")
        // A destroyed registry cannot move again, so a re-attach gets a fresh one (with a fresh
        // lifecycleScope).
        if (lifecycleRegistry.currentState == Lifecycle.State.DESTROYED) {
            lifecycleRegistry = LifecycleRegistry(this)
        }
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    private fun onDisappear() {
        Logger.d(this::class.java.simpleName, "onDisappear")
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

    // Reads the var on every access, so after a re-attach callers get the new registry.
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    // Focus goes to the child, and the child's requestFocus result is returned.
    override suspend fun requestFlexiFocus(): Boolean = childComponent.requestFocus()
}
