/*
 * Chooses which view gets focus on a directional move, from the current view and the proposed next
 * one. Views are classed by walking up their parents: a FlexiBaseComponent ancestor means FLEXI,
 * otherwise an ITGPersonalAreaView self or ancestor means POP_UP. focusSearch tries three rule
 * blocks in order and takes the first non-null result. It then blocks any move into a pop-up
 * whenever either view is in a panel. No state is kept between calls.
 */
package com.valnolio.inthegametv

import android.view.View
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.interaction.ITGPersonalAreaView
import com.valnolio.inthegametv.utils.Logger

class ITGFocusHelper {

    fun focusSearch(focused: View?, direction: Int, newFocus: View?): View? {
        val newFocusPanelKind = newFocus?.let { panelKind(it) } ?: Panel.NONE
        val oldFocusPanelKind = focused?.let { panelKind(it) } ?: Panel.NONE
        val isUpDirection = direction == View.FOCUS_UP

        // Lazy, so a block runs and logs only if every earlier block returned null.
        val flexiCandidate = lazy { focusFlexiBlock(oldFocusPanelKind, newFocusPanelKind, newFocus) }
        val block2Candidate = lazy {
            focusBlock2(
                isUpDirection,
                oldFocusPanelKind,
                newFocusPanelKind,
                newFocus,
                focused
            )
        }
        val block4Candidate = lazy { focusBlock4(newFocusPanelKind, newFocus) }

        // With no candidate, focus stays on the current view.
        var focus: View? = when {
            flexiCandidate.value != null -> flexiCandidate.value
            block2Candidate.value != null -> block2Candidate.value
            block4Candidate.value != null -> block4Candidate.value
            else -> focused
        }

        Logger.d(javaClass.simpleName, "focusSearch direction $direction focus $focus focused $focused newFocus $newFocus")
        Logger.d(javaClass.simpleName, "focusSearch $oldFocusPanelKind $newFocusPanelKind")
        val newFocusKind = focus?.let { panelKind(it) }
        // Example: focused is in FLEXI and newFocus is in POP_UP, so block 1 picks newFocus and
        // this check then reverts to focused. With neither view in a panel, newFocus passes
        // through unchanged.
        focus = if (oldFocusPanelKind != Panel.NONE || newFocusPanelKind != Panel.NONE ) {
            if (newFocusKind == Panel.POP_UP) {
                focused
            } else {
                focus
            }
        } else {
            newFocus }
        return focus
    }

    enum class Panel {
        SLIP,
        POP_UP,
        FLEXI,
        NONE,
    }

    /**
     * [ITGFocusHelper.focusSearch] block 1
     */
    private fun focusFlexiBlock(
        oldFocusPanelKind: Panel,
        newFocusPanelKind: Panel,
        newFocus: View?
    ): View? {
        // When leaving a flexi part, the proposed view is accepted only if it lies in some panel.
        return if (oldFocusPanelKind == Panel.FLEXI && newFocusPanelKind != Panel.NONE) newFocus else null
    }

    /**
     * [ITGFocusHelper.focusSearch] block 2
     */
    private fun focusBlock2(
        isDirectionUp: Boolean,
        oldFocusPanelKind: Panel,
        newFocusPanelKind: Panel,
        newFocus: View?,
        focused: View?
    ): View? {
        // Only an upward move between two SLIP views gives a candidate: the current view, or the
        // proposed one if the current view is null.
        var candidate = if (isDirectionUp && oldFocusPanelKind == Panel.SLIP && newFocusPanelKind == Panel.SLIP) {
            offeredFocus(focused, newFocus)
        } else null

        Logger.d(javaClass.simpleName, "focusBlock2 candidate=$candidate")

        return candidate
    }


    /**
     * [ITGFocusHelper.focusSearch] block 4
     */
    private fun focusBlock4(newFocusPanelKind: Panel, newFocus: View?): View? {
        // Any proposed view that lies in a panel is accepted as is.
        val candidate = if (newFocusPanelKind != Panel.NONE) {
            Logger.d(javaClass.simpleName, "focusBlock4 offeredFocus")
            offeredFocus(newFocus)
        } else null

        Logger.d(javaClass.simpleName, "focusBlock4 candidate=$candidate")

        return candidate
    }

    /**
     * Flexi is tested first, so a view under both kinds counts as FLEXI.
     */
    private fun panelKind(view: View): Panel = when {
        isFlexiPart(view) -> Panel.FLEXI
        isPopUp(view) -> Panel.POP_UP
        else -> Panel.NONE
    }

    private fun isPopUp(view: View): Boolean {
        val parent = view.parent
        // Recursion stops when the parent is null or not a View, giving false.
        return if (view is ITGPersonalAreaView || parent is ITGPersonalAreaView) {
            true
        } else if (parent is View) {
            isPopUp(parent)
        } else {
            false
        }
    }

    private fun isFlexiPart(view: View): Boolean {
        val parent = view.parent
        return if (view is FlexiBaseComponent<*>) {
            true
        } else if (parent is View) {
            isFlexiPart(parent)
        } else {
            false
        }
    }

    /**
     * Returns the first argument if it is non-null, otherwise the fallback, which defaults to
     * null.
     */
    private fun offeredFocus(offeredFocus: View?, alternativeFocus: View? = null): View? =
        offeredFocus ?: alternativeFocus
}
