/*
 * Zero-argument callback that forwards to the controller's doResize for the presentation captured
 * at construction.
 */
package com.valnolio.inthegametv.flexi

internal class ResizeAction(
    private val controller: FlexiController,
    private val flexiPresentation: FlexiMainComponent.FlexiPresentation
) : () -> Unit {
    override fun invoke() {
        controller.doResize(flexiPresentation)
    }
}
