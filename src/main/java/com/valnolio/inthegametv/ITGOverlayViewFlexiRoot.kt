/*
 * Returns the root view of the view's current binding as the flexi root.
 */
package com.valnolio.inthegametv

import android.view.View

internal fun ITGOverlayView.flexiRoot(): View = binding.root
