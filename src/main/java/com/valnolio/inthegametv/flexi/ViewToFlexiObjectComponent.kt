package com.valnolio.inthegametv.flexi

import android.view.View
import com.valnolio.inthegametv.flexi.components.layout.FlexiObjectComponent

/**
 * Maps a view to a FlexiObjectComponent, or to null when the view is not one
 */
private val ViewToFlexiObjectComponent: (View) -> FlexiObjectComponent? = { view ->
    if (view is FlexiObjectComponent) {
        // The smart cast returns the same view instance, now typed as FlexiObjectComponent.
        view
    } else null
}
