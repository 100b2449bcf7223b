/*
 * A layout cell that sizes itself to a fixed pixel width and the full parent height, then builds
 * at most one child component chosen by the column model's element type. proceed sets the layout
 * params and hands off to buildChild, which creates the child, runs its proceed with the same
 * arguments, attaches it, and copies its waitable states into this column's list. onReady and
 * onClosing are forwarded to the first view child when it is a FlexiBaseComponent.
 */
package com.valnolio.inthegametv.flexi.components.layout

import android.content.Context
import android.view.ViewGroup
import androidx.core.view.children
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.components.display.FlexiImageComponent
import com.valnolio.inthegametv.flexi.components.display.FlexiLabelComponent
import com.valnolio.inthegametv.flexi.components.display.FlexiProgressBarComponent
import com.valnolio.inthegametv.flexi.components.display.FlexiQrCodeComponent
import com.valnolio.inthegametv.flexi.components.display.FlexiTimerComponent
import com.valnolio.inthegametv.flexi.components.interact.FlexiButtonComponent
import com.valnolio.inthegametv.flexi.components.interact.FlexiInputComponent
import com.valnolio.inthegametv.flexi.components.video.FlexiVideoComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiColumn
import com.valnolio.inthegametv.flexi.domain.model.FlexiColumnKind
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.interaction.common.LifecycleAwareFrameLayout
import kotlinx.coroutines.flow.StateFlow
import kotlin.math.roundToInt

class FlexiColumnComponent(context: Context) :
    LifecycleAwareFrameLayout(context), IFlexiComponent<FlexiColumn> {

    /**
     * Filled only by buildChild, so it stays empty when the column kind is NONE.
     */
    override val waitableStates = mutableListOf<StateFlow<IFlexiWaitable.FlexiWaitableState>>()

    override fun proceed(
        model: FlexiColumn,
        waitOnReady: Boolean,
        mainObjectComponent: FlexiObjectComponent?,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController
    ) {
        // The model's width is rounded to the nearest whole pixel, e.g. 120.6 becomes 121, while
        // the height always matches the parent.
        layoutParams = ViewGroup.MarginLayoutParams(
            model.widthPixels.roundToInt(),
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        buildChild(model, mainObjectComponent, waitOnReady, gifPlayer, flexiPresentation, flexiController)
    }

    /**
     * Evaluates to false when there is no child, because a null comparison with true is false.
     */
    internal val hasFocusableChild
        get() = (childComponent?.isFocusableChild == true)

    /**
     * Looks up the first view child on each read instead of storing a reference.
     */
    internal val childComponent get() = this.children.firstOrNull() as? FlexiBaseComponent<*>

    override fun onClosing() {
        childComponent?.onClosing()
    }

    private fun buildChild(
        model: FlexiColumn,
        mainObjectComponent: FlexiObjectComponent?,
        waitOnReady: Boolean,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController
    ) {
        // The element is asserted non-null, so a column model without an element throws here.
        val element: FlexiBaseComponent<*>? = when (model.element!!.type) {
            FlexiColumnKind.INPUT -> FlexiInputComponent(context)
            FlexiColumnKind.LABEL -> FlexiLabelComponent(context)
            FlexiColumnKind.BUTTON -> FlexiButtonComponent(context)
            FlexiColumnKind.IMAGE -> FlexiImageComponent(context)
            FlexiColumnKind.QRCODE -> FlexiQrCodeComponent(context)
            FlexiColumnKind.VIDEO -> FlexiVideoComponent(context)
            FlexiColumnKind.PROGRESS_BAR -> FlexiProgressBarComponent(context)
            FlexiColumnKind.TIMER -> FlexiTimerComponent(context)
            FlexiColumnKind.NONE -> null
        }
        // The child is configured with the same wait, GIF and presentation arguments before it is
        // attached to this view.
        element?.proceed(
            model.element,
            waitOnReady,
            mainObjectComponent,
            gifPlayer,
            flexiPresentation,
            flexiController
        )

        element?.let { addView(it) }
        // Copies the child's list contents at this moment, so states the child adds to its own
        // list later are not picked up here.
        element?.let { waitableStates.addAll(it.waitableStates) }
    }

    /**
     * The column's own ready handling runs before the child's.
     */
    override fun onReady() {
        super.onReady()
        childComponent?.onReady()
    }
}
