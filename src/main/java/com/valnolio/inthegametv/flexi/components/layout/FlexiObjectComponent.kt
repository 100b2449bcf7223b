/*
 * Builds a vertical container view from a FlexiObject model: it sizes itself from the model's
 * rect, draws its background and border, and adds one FlexiRowComponent per model row. proceed
 * must run before the other members, since it stores the model, sets the initial ready state and
 * creates the rows that the focus, readiness and closing logic work on. onReady and onClosing pass
 * down to the rows. focusSearch moves focus between adjacent focusable rows.
 */
package com.valnolio.inthegametv.flexi.components.layout

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.children
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseContainer
import com.valnolio.inthegametv.flexi.components.base.IFlexiComponent
import com.valnolio.inthegametv.flexi.components.base.IFlexiWaitable
import com.valnolio.inthegametv.flexi.domain.model.FlexiObject
import com.valnolio.inthegametv.flexi.mc.GifPlayer
import com.valnolio.inthegametv.flexi.utils.FlexiRectUtils
import com.valnolio.inthegametv.utils.DirectionHelper
import com.valnolio.inthegametv.flexi.CleanAnimateOut
import com.valnolio.inthegametv.flexi.FlexiRenderer
import com.valnolio.inthegametv.flexi.HasNotReadyVideoElementRowChildren

open class FlexiObjectComponent(context: Context) : FlexiBaseContainer(context), IFlexiComponent<FlexiObject> {

    fun getViewChildren(): List<View> {
        return viewGroupChildren.children.toList()
    }

    override fun proceed(
        model: FlexiObject,
        waitOnReady: Boolean,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController
    ) {

        objectModel = model
        // When waitOnReady is true the component starts not ready and relies on a later onReady
        // call.
        isReady = !waitOnReady

        viewGroupChildren.apply {
            orientation = LinearLayout.VERTICAL
        }
        // rect, background and border are asserted non-null, so a model missing any of them throws
        // NullPointerException here.
        FlexiRectUtils.setupFlexiRect(this, 
            model.rect!!
        )
        setBackground(
            model.background!!.toBackground(),
            model.border!!,
            model.rect
        )
        setupBorder(model.rect, model.border)
        buildChildren(model, waitOnReady, gifPlayer, flexiPresentation, flexiController)
    }

    override fun onClosing() {
        rows.forEach { uiRow ->
            uiRow.onClosing()
        }
    }

    fun getInitialFocus(): FlexiBaseComponent<*>? {
        // Takes the first focusable child component of the first row that has one, skipping rows
        // without focusable children. Returns null when no row has any.
        return viewGroupChildren.children.mapNotNull {
            it as? FlexiRowComponent
        }.mapNotNull {
            it.focusableChildren.map { flexiChild ->
                flexiChild.childComponent
            }.firstOrNull()
        }.toList().firstOrNull()
    }

    fun hasNotReadyColumns() = HasNotReadyVideoElementRowChildren(this)

    /**
     * The parent is cast to FlexiRenderer, which throws ClassCastException if this view sits under
     * any other parent.
     */
    suspend fun clean() = CleanAnimateOut(this, parent as FlexiRenderer).run()

    val focusableRows: List<FlexiRowComponent>
        get() = rows.filter { it.hasFocusableChildren }

    val rows: List<FlexiRowComponent>
        get() = viewGroupChildren.children.mapNotNull { it as? FlexiRowComponent }.toList()

    val hasFocusableRow: Boolean
        get() = focusableRows.isNotEmpty()

    override fun focusSearch(focused: View?, direction: Int): View? {
        // Lazy, so the row list is only filtered and searched for up, down, start or end moves.
        val viewGroupFocusableChildren = lazy { focusableRows }
        val childCount = lazy { viewGroupFocusableChildren.value.size }
        val focusedColumnIndex = lazy {
            viewGroupFocusableChildren.value.indexOfFirst { it.findFocus() != null }
        }
        return when {
            (direction == View.FOCUS_DOWN || DirectionHelper.isDirectionEnd(this, 
                direction
            )) -> {
                // Example with three focusable rows: focus in row 1 going down jumps to row 2's
                // initialFocus. Focus in row 2 gives 3 >= 3, so default search leaves this
                // container. If no row holds focus the index is -1, so down goes to row 0.
                if (focusedColumnIndex.value + 1 >= childCount.value) {
                    super.focusSearch(focused, direction)
                } else {
                    viewGroupFocusableChildren.value[focusedColumnIndex.value + 1].initialFocus
                }
            }

            direction == View.FOCUS_UP || DirectionHelper.isDirectionStart(this, 
                direction
            ) -> {
                // An index of -1, meaning no row is focused, or 0 falls back to default search.
                if (focusedColumnIndex.value <= 0) {
                    super.focusSearch(focused, direction)
                } else {
                    viewGroupFocusableChildren.value[focusedColumnIndex.value - 1].initialFocus
                }
            }

            else -> super.focusSearch(focused, direction)
        }
    }

    private fun buildChildren(
        model: FlexiObject,
        waitOnReady: Boolean,
        gifPlayer: GifPlayer?,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        flexiController: FlexiController
    ) {
        model.rows.forEach {
            val component = FlexiRowComponent(context)
            component.proceed(
                it,
                waitOnReady,
                this,
                gifPlayer,
                flexiPresentation,
                flexiController
            )
            // Each row's waitable states are merged into this container's list, so readiness here
            // covers all rows.
            waitableStates.addAll(component.waitableStates)
            viewGroupChildren.addView(component)
        }

    }

    override fun onReady() {
        // Runs the base container's handling first, then calls onReady on every child view that
        // implements IFlexiWaitable.
        super<FlexiBaseContainer>.onReady()
        viewGroupChildren.children.mapNotNull {
            it as? IFlexiWaitable
        }.forEach { row ->
            row.onReady()
        }
    }

    override suspend fun requestFlexiFocus(): Boolean {
        // Resolves to false when no row has a focusable child.
        return getInitialFocus()?.requestFlexiFocus() ?: false
    }

    var objectModel: FlexiObject? = null
}
