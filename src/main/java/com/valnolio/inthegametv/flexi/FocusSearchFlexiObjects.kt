/*
 * Safe-casts a view to FlexiObjectComponent, returning null for a view of any other type.
 */
package com.valnolio.inthegametv.flexi

import android.view.View

import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent

object FocusSearchFlexiObjects : (View) -> FlexiObjectComponent? {
    override fun invoke(view: View): FlexiObjectComponent? {
        return view as? FlexiObjectComponent
    }

}
