/*
 * Builds a horizontal row of column components from a FlexiRow model and moves focus sideways
 * between them. proceed sets readiness, orientation, size and background, then creates one
 * FlexiColumnComponent per model column, runs its proceed, merges its waitable states and adds it
 * to the child group. Closing, focus search and readiness all work over those added columns, so
 * they have nothing to act on until proceed has run.
 */
package com.valnolio.inthegametv.flexi.components.layout

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.children
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseContainer
import com.valnolio.inthegametv.flexi.components.base.IFlexiComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.domain.model.FlexiRow
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.utils.DirectionHelper
import kotlin.math.roundToInt

class FlexiRowComponent : FlexiBaseContainer, IFlexiComponent<FlexiRow> {
    constructor(context: Context) : super(context)

    override fun proceed(
        model: FlexiRow,
        waitOnReady: Boolean,
        mainObjectComponent: FlexiObjectComponent?,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController,
    ) {
        // With waitOnReady true the row starts not ready; otherwise it counts as ready at once.
        isReady = !waitOnReady
        viewGroupChildren.orientation = LinearLayout.HORIZONTAL

        setupLayoutParams(model)
        // The model must carry a background, since a null one makes the non-null assertion throw.
        setBackground(
            model.background?.toBackground()!!,
        )
        buildChildren(
            model,
            mainObjectComponent,
            waitOnReady,
            gifPlayer,
            flexiPresentation,
            flexiController,
        )
    }

    override fun onClosing() {
        // Closing is passed on to every column child, in layout order.
        columns.forEach(FlexiColumnComponent::onClosing)
    }

    private fun setupLayoutParams(model: FlexiRow) {
        // Width fills the parent and height is heightPixels rounded to the nearest pixel, so 120.5
        // becomes 121.
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, model.heightPixels.roundToInt())
    }

    private fun buildChildren(
        model: FlexiRow,
        mainObjectComponent: FlexiObjectComponent?,
        waitOnReady: Boolean,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController,
    ) {
        for (column in model.columns) {
            val component = FlexiColumnComponent(context).apply {
                proceed(
                    column,
                    waitOnReady,
                    mainObjectComponent,
                    gifPlayer,
                    flexiPresentation,
                    flexiController,
                )
            }
            // Each column's waitable states are added to this row's list, so the row's list also
            // covers the waitables nested in its columns.
            waitableStates.addAll(component.waitableStates)
            viewGroupChildren.addView(component)
        }
    }

    val viewChildren: List<View>
        get() = viewGroupChildren.children.toList()

    // Columns, in order, whose video children the renderer checks for readiness.
    fun hasNotReadyElements(): List<FlexiColumnComponent> =
        viewChildren.filterIsInstance<FlexiColumnComponent>()

    val columns: List<FlexiColumnComponent>
        get() = viewChildren.mapNotNull { it as? FlexiColumnComponent }.toList()

    /**
     * Holds only columns that report a focusable child, kept in child order, and is rebuilt on
     * every access.
     */
    val focusableChildren: List<FlexiColumnComponent>
        get() = viewGroupChildren.children.mapNotNull { it as? FlexiColumnComponent }
            .toList().filter { it.hasFocusableChild }

    val hasFocusableChildren: Boolean
        get() = focusableChildren.isNotEmpty()

    /**
     * Is null when no column has a focusable child.
     */
    val initialFocus: View?
        get() = focusableChildren.firstOrNull()?.childComponent

    // Moves focus horizontally between neighbouring focusable columns.
    override fun focusSearch(focused: View?, direction: Int): View? {
        // The lazy values are computed only when one of the direction branches reads them.
        val focusableChildren by lazy { this@FlexiRowComponent.focusableChildren }
        val childCount by lazy { focusableChildren.count() }
        val focusedColumnIndex by lazy {
            // Is -1 when no focusable column currently holds focus.
            focusableChildren.indexOfFirst { it.findFocus() != null }
        }

        return when {
            DirectionHelper.isDirectionEnd(this, direction) -> {
                // With three focusable columns and focus in index 2, 3 >= 3, so the search leaves
                // the row; with no focused column, -1 + 1 = 0 selects the first column.
                if (focusedColumnIndex + 1 >= childCount) {
                    super.focusSearch(focused, direction)
                } else {
                    focusableChildren[focusedColumnIndex + 1].childComponent
                }
            }

            DirectionHelper.isDirectionStart(this, direction) -> {
                // Focus in index 0, or no focused column (-1), hands the search to the parent
                // instead of indexing before the first column.
                if (focusedColumnIndex <= 0) {
                    super.focusSearch(focused, direction)
                } else {
                    focusableChildren[focusedColumnIndex - 1].childComponent
                }
            }

            else -> super.focusSearch(focused, direction)
        }
    }

    override fun onReady() {
        // The base container's readiness runs first, then every direct child that is
        // IFlexiWaitable gets onReady.
        super<FlexiBaseContainer>.onReady()
        viewGroupChildren.children.mapNotNull { it as? IFlexiWaitable }.forEach(IFlexiWaitable::onReady)
    }
}
