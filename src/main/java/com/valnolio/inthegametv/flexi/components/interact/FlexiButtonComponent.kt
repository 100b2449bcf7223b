/*
 * Renders a focusable text button whose label is a variable-processed value and whose configured
 * actions run on click, on TV focus, or once on attach. proceed does the wiring: after the base
 * setup it attaches the max-lines listener, installs the click listener and, on TV only, the focus
 * listener, then fills the text in a coroutine. Every trigger funnels into executeAction, which
 * tries a customView action, then a close action, then a generic button action. The
 * isClickActionPreFired flag is shared by the focus and attach paths, so initial customView
 * actions stop firing once either path has finished its loop.
 */
package com.valnolio.inthegametv.flexi.components.interact

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.di.ProcessVariablesFactory
import com.valnolio.inthegametv.domain.useCase.variable.ProcessVariables
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiAction
import com.valnolio.inthegametv.flexi.domain.model.FlexiElement
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.flexi.utils.TextViewUtils
import com.valnolio.inthegametv.utils.DeviceUtils
import com.valnolio.inthegametv.utils.FlexiUtils.requireOverlay
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.valnolio.inthegametv.utils.TextViewUtils.registerAutoMaxLinesListener

@SuppressLint("ClickableViewAccessibility")
class FlexiButtonComponent(context: Context) :
    FlexiBaseComponent<TextView>(
        context = context,
        childComponent = TextView(context),
        isFocusable = true
    ) {

    /**
     * Kept so onDetachedFromWindow can remove this exact listener instance.
     */
    private var textListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Set after the focus or mobile-attach loop ends; once true, customView actions no longer fire
     * through the initial-focus clause or on attach.
     */
    private var isClickActionPreFired: Boolean = false
    /**
     * Lets only the first focus of the controller's initial-focus button count as the initial one.
     */
    private var isInitiallyFocused = false

    override fun proceed(
        model: FlexiElement,
        waitOnReady: Boolean,
        mainObjectComponent: FlexiObjectComponent?,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController
    ) {
        super.proceed(
            model,
            waitOnReady,
            mainObjectComponent,
            gifPlayer,
            flexiPresentation,
            flexiController
        )
        textListener = childComponent.registerAutoMaxLinesListener()
        childComponent.includeFontPadding = false
        setupOnClickAction(model.actions)

        // Focus-driven actions are wired only on TV; elsewhere no focus listener is set here.
        if (DeviceUtils.isTV(context)) {
            setupOnFocusAction(model.actions)
        }

        // The text is resolved asynchronously, and the child content state is unlocked only after
        // the text has been assigned.
        lifecycleScope.launch {
            childComponent.text = ProcessVariablesFactory()(
                ProcessVariables.Param(model.valuePreprocessed)
            )
            IFlexiWaitable.tryUnlock(childContentState)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removes the listener registered in proceed so it does not outlive the view. The child is
        // already detached here, so its observer is no longer the window's: this view's still is.
        textListener?.let { viewTreeObserver.removeOnGlobalLayoutListener(it) }
    }

    private fun setupOnClickAction(actions: List<FlexiAction>) {
        childComponent.setOnClickListener {
            // Actions run in the overlay's lifecycle scope, not in this view's.
            this@FlexiButtonComponent.requireOverlay().lifecycleScope.launch {
                for (action in actions) {
                    // On mobile every action runs on click; on other devices only actions flagged
                    // onClick do.
                    if (DeviceUtils.isMobile(context) || action.onClick) {
                        executeAction(action)
                    }
                }
            }
        }
    }

    private fun setupOnFocusAction(actions: List<FlexiAction>) {
        childFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val initialFocus = flexiController?.initialFocus
                // True only for the first focus of the button that the controller named as its
                // initial focus.
                val isInitialFocus =
                    initialFocus == this@FlexiButtonComponent && !isInitiallyFocused
                if (isInitialFocus) {
                    isInitiallyFocused = true
                }
                this@FlexiButtonComponent.requireOverlay().lifecycleScope.launch {
                    // && binds tighter than ||, so a customView action runs while the flag is
                    // unset on the initial-focus button, and a non-onClick action runs on any
                    // focus except the initial one. For example, the initial button's first focus
                    // runs only its customView actions; a later focus runs every action whose
                    // onClick is false, customView included.
                    for (action in actions) {
                        // Custom view actions fire once for the initially focused button;
                        // focus-only actions fire on any later focus
                        if (!isClickActionPreFired && action.type == "customView"
                            && initialFocus == this@FlexiButtonComponent
                            || !isInitialFocus && !action.onClick
                        ) {
                            executeAction(action)
                        }
                    }
                    // Set once every action is checked, whether or not it ran.
                    isClickActionPreFired = true
                }
            }
        }
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Being lazy and checked last in the condition, the list is built only when the earlier
        // checks pass.
        val customViewOnClickActions: List<FlexiAction> by lazy {
            model?.actions?.filter { it.type == "customView" && it.onClick } ?: run { emptyList() }
        }
        // This is the mobile counterpart of the initial-focus path, since the focus listener is
        // set only on TV. The initial button fires its onClick customView actions here instead.
        if (!isClickActionPreFired && DeviceUtils.isMobile(context) && flexiController?.initialFocus == this && customViewOnClickActions.isNotEmpty()) {
            this.requireOverlay().lifecycleScope.launch {
                customViewOnClickActions.forEach {
                    executeAction(it)
                }
                isClickActionPreFired = true
            }
        }
    }

    private suspend fun executeAction(action: FlexiAction) {
        // Falls back to 30 when no interaction time is configured; the value feeds toButtonAction.
        val time = flexiPresentation?.interactionOptions?.time ?: 30
        val buttonAction = action.toButtonAction(time)
        val animationTime =
            flexiPresentation?.interactionOptions?.animationOptions?.animationOutTime ?: 0L
        // Order matters: customView and close actions are handled and return here, so they never
        // reach handleButtonAction.
        if (processCustomViewActionIfAny(action, action.onClick)) return
        if (processCloseActionIfAny(action, action.onClick, animationTime)) return
        if (buttonAction != null) {
            flexiController?.sendEngageAnalytics(this, action.onClick)
            // Every generic action is passed a delay of 0 and a final flag of false.
            this.requireOverlay().handleButtonAction(flexiPresentation?.flexi?.id ?: "", buttonAction, 0L, false)
        }
    }

    /**
     * Returns true only for a handled customView action, which tells executeAction to stop; a null
     * action yields false.
     */
    private fun processCustomViewActionIfAny(
        action: FlexiAction?,
        isOnClickActive: Boolean
    ): Boolean =
        action?.let { flexiAction ->
            if (flexiAction.type == "customView") {
                flexiController?.sendEngageAnalytics(this, isOnClickActive)
                // The hex hash of this component is the gallery item key, so each button instance
                // has its own. The action's value must be non-null here.
                flexiController?.displayGalleryItem(
                    Integer.toHexString(this.hashCode()),
                    flexiAction.value!!.asList()
                )
                true
            } else {
                false
            }
        } ?: false

    private suspend fun processCloseActionIfAny(
        action: FlexiAction?,
        isOnClickActive: Boolean,
        animationTime: Long
    ): Boolean =
        action?.let { flexiAction ->
            if (flexiAction.type == "close") {
                flexiController?.sendEngageAnalytics(this, isOnClickActive)
                flexiController?.closeCurrentFlexi()
                // After the close, any following action in the caller's loop waits out the
                // animation time. A time of 0 or a missing option means no wait.
                if (animationTime > 0L) {
                    delay(animationTime)
                }
                true
            } else {
                false
            }
        } ?: false
}
