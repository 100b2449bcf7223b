/*
 * One step from a row down to its columns: it keeps the row's view children that are
 * FlexiColumnComponent, in order, and gives an empty list if none are.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.layout.FlexiColumnComponent
import com.valnolio.inthegametv.flexi.components.layout.FlexiRowComponent

internal object HasNotReadyVideoElementColumnChildren : (FlexiRowComponent) -> List<FlexiColumnComponent> {
    override operator fun invoke(it: FlexiRowComponent): List<FlexiColumnComponent> {
        return it.viewChildren.filterIsInstance<FlexiColumnComponent>()
    }
}
