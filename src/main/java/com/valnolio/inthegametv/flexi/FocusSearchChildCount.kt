/*
 * Reports the size of the held list of focusable objects, read again at every call.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent

class FocusSearchChildCount(
    private val focusableObjects: List<FlexiObjectComponent>
) : () -> Int {
    override fun invoke(): Int {
        return focusableObjects.size
    }

}
