/*
 * Supplies a new ITGFocusHelper each time the object is invoked.
 */
package com.valnolio.inthegametv

internal object FocusHelperInitializer : () -> ITGFocusHelper {
    override fun invoke(): ITGFocusHelper = ITGFocusHelper()
}
