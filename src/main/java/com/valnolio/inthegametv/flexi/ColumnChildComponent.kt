/*
 * Function object that returns a column's child component, or null when the column has none, for
 * use wherever a mapping function is expected.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.layout.FlexiColumnComponent

object ColumnChildComponent : (FlexiColumnComponent) -> FlexiBaseComponent<*>? {
    override fun invoke(column: FlexiColumnComponent): FlexiBaseComponent<*>? {
        return column.childComponent
    }
}
