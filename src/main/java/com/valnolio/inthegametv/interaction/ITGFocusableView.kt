/*
 * Contract exposing the view that should receive focus first when shown.
 */
package com.valnolio.inthegametv.interaction

import android.view.View

interface ITGFocusableView {
    val initialFocusView: View
}
