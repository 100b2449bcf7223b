/*
 * Zero-argument callback that asks the controller to close one presentation.
 */
package com.valnolio.inthegametv.flexi

internal class CloseByTimerAction(
    private val flexiPresentation: FlexiMainComponent.FlexiPresentation,
    private val controller: FlexiController
) : () -> Unit {
    override fun invoke() {
        // The flag is read on each call, not at construction.
        if (flexiPresentation.closeByTimer) {
            controller.closeFlexi(flexiPresentation)
        }
    }
}
