/*
 * Cancels pending flexi preparation before closing the flexi with the given id.
 */
package com.valnolio.inthegametv

class PauseAdCancelBlock(
    private val overlay: ITGOverlayView,
) {
    operator fun invoke(id: String) {
        overlay.flexiController.cancelFlexiPrep()
        overlay.flexiController.closeFlexiById(id)
    }
}
