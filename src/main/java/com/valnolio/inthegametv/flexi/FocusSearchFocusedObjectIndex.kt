/*
 * Gives the index of the first object containing the focused view, or -1 if none does.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent

class FocusSearchFocusedObjectIndex(
    private val flexiObjects: List<FlexiObjectComponent>
) : () -> Int {
    override fun invoke() = flexiObjects.indexOfFirst { it.findFocus() != null }
}
