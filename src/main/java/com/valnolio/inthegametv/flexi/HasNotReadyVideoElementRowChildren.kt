/*
 * One step from an object down to its rows: it keeps the object's view children that are
 * FlexiRowComponent, in order, and gives an empty list if none are.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent
import com.valnolio.inthegametv.flexi.components.layout.FlexiRowComponent

internal object HasNotReadyVideoElementRowChildren : (FlexiObjectComponent) -> List<FlexiRowComponent> {
    override operator fun invoke(it: FlexiObjectComponent): List<FlexiRowComponent> {
        return it.getViewChildren().filterIsInstance<FlexiRowComponent>()
    }
}
