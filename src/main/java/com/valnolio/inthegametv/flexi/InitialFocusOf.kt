/*
 * Function object that asks a flexi object for its initial focus component, passing null through
 * when the object names none.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent

object InitialFocusOf : (FlexiObjectComponent) -> FlexiBaseComponent<*>? {
    override fun invoke(flexiObject: FlexiObjectComponent): FlexiBaseComponent<*>? {
        return flexiObject.getInitialFocus()
    }
}
