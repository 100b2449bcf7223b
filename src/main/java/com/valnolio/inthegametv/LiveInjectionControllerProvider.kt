/*
 * Builds an ITGLiveInjectionController tied to the view's lifecycle scope, passing view methods as
 * callbacks.
 */
package com.valnolio.inthegametv

import androidx.lifecycle.lifecycleScope

internal class LiveInjectionControllerProvider(
    private val view: ITGOverlayView
) : () -> ITGLiveInjectionController {
    override fun invoke(): ITGLiveInjectionController =
        with(view) {
            ITGLiveInjectionController(
                lifecycleScope,
                ::isChannelInitialized,
                ::updateInfo,
                ::refreshData,
                { jsonType, id, options ->
                    interactionController.displayInteraction(jsonType, id, options)
                }
            )
        }
}
