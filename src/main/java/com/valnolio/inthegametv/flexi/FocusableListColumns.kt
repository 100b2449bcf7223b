/*
 * Collects the columns of a row: its view children narrowed to FlexiColumnComponent, keeping their
 * order and skipping children of other types.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.layout.FlexiColumnComponent
import com.valnolio.inthegametv.flexi.components.layout.FlexiRowComponent

object FocusableListColumns : (FlexiRowComponent) -> List<FlexiColumnComponent> {

    override fun invoke(flexiRow: FlexiRowComponent): List<FlexiColumnComponent> =
        flexiRow.viewChildren.filterIsInstance<FlexiColumnComponent>()
}
