/*
 * A safe cast for mapNotNull: it yields the view as a FlexiObjectComponent, or null for any other
 * view.
 */
package com.valnolio.inthegametv.flexi

import android.view.View

import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent

internal object CleanViewToObject : (View) -> FlexiObjectComponent? {
    override operator fun invoke(view: View): FlexiObjectComponent? {
        return view as? FlexiObjectComponent
    }
}
