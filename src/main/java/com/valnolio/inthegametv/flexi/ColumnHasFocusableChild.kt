/*
 * Predicate telling whether a column's child component is a focusable child.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.layout.FlexiColumnComponent

object ColumnHasFocusableChild : (FlexiColumnComponent) -> Boolean {
    override fun invoke(column: FlexiColumnComponent): Boolean {
        // A column without a child counts as not focusable.
        return column.childComponent?.isFocusableChild ?: false
    }
}
