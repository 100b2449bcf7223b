/*
 * Maps a view to a FlexiObjectComponent by safe cast, giving null for a view of any other type.
 */
package com.valnolio.inthegametv.flexi

import android.view.View

import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent

object AsFlexiObjectOrNull : (View) -> FlexiObjectComponent? {
    override fun invoke(view: View): FlexiObjectComponent? {
        return view as? FlexiObjectComponent
    }
}
