/*
 * Tests whether a column's child component is a FlexiVideoComponent; a null or other child gives
 * false.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.layout.FlexiColumnComponent
import com.valnolio.inthegametv.flexi.components.video.FlexiVideoComponent

internal object HasNotReadyVideoElementVideoCheck : (FlexiColumnComponent) -> Boolean {
    override operator fun invoke(it: FlexiColumnComponent): Boolean {
        return it.childComponent is FlexiVideoComponent
    }
}
