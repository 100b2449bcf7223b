/*
 * Collects the rows of a flexi object by filtering its view children to FlexiRowComponent, in
 * child order; children of other types are dropped.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent
import com.valnolio.inthegametv.flexi.components.layout.FlexiRowComponent

object FocusableListRows : (FlexiObjectComponent) -> List<FlexiRowComponent> {
    override fun invoke(flexiObject: FlexiObjectComponent): List<FlexiRowComponent> =
        flexiObject.getViewChildren().filterIsInstance<FlexiRowComponent>()
}
