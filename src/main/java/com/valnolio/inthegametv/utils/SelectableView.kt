/*
 * Contract for views exposing a settable callback that receives their selection state.
 */
package com.valnolio.inthegametv.utils

interface SelectableView {
    var onSelectionChanged: (Boolean) -> Unit
}
