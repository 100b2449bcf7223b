/*
 * Builds an ITGInteractionController from the overlay view's controllers and lifecycle scope, and
 * each invoke makes a new instance.
 */
package com.valnolio.inthegametv

import androidx.lifecycle.lifecycleScope

internal class InteractionControllerProvider(
    private val view: ITGOverlayView
) : () -> ITGInteractionController {
    override fun invoke(): ITGInteractionController =
        with(view) {
            ITGInteractionController(
                lifecycleScope,
                ::autoBlockManager,
                clockController,
                flexiController,
                popUpController,
                sequenceManager,
                {
                    // Kept in a lambda so the enabled state is checked on each call, not fixed at
                    // build time.
                    configurationController.isSDKEnabled()
                },
                ::getContext,
                overlayDidPresentContentDelegate = {
                    listener?.overlayDidPresentContent(it)
                },
                overlayDidEndPresentingContentDelegate = {
                    listener?.overlayDidEndPresentingContent(it)
                }
            )
        }
}
