/*
 * Finds the position of the first focusable object whose view subtree holds the focused view.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent

class FocusSearchFocusedFocusableIndex(
    private val focusableObjects: List<FlexiObjectComponent>
) : () -> Int {
    override fun invoke(): Int {
        // Gives -1 when no object holds focus, for example when the list is empty.
        return focusableObjects.indexOfFirst {
            it.findFocus() != null
        }
    }
}
