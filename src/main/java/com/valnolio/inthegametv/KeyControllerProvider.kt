/*
 * Builds an ITGKeyController from the overlay view's flexi, pop-up, sequence and interaction
 * controllers, a new instance per invoke.
 */
package com.valnolio.inthegametv

internal class KeyControllerProvider(
    private val view: ITGOverlayView
) : () -> ITGKeyController {
    override fun invoke(): ITGKeyController =
        with(view) {
            ITGKeyController(
                flexiController,
                popUpController,
                sequenceManager,
                interactionController
            )
        }
}
