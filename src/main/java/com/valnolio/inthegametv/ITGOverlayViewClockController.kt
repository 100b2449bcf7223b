/*
 * Builds the overlay's ITGClockController from lambdas, so context, device, channel state and the
 * listener's requested duration are read at each call, not captured once; a missing listener gives
 * a duration of 0, and displaying an interaction is forwarded to the view's interactionController.
 */
package com.valnolio.inthegametv

import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.utils.DeviceUtils

internal fun ITGOverlayView.createClockController(): ITGClockController {
    return ITGClockController(
        context = { context },
        currentDevice = { DeviceUtils.device(context) },
        lifecycleScope = lifecycleScope,
        postDelegate = { runnable -> post(runnable) },
        isChannelInitializedDelegate = { isChannelInitialized },
        overlayRequestedVideoDuration = { listener?.overlayRequestedVideoDuration() ?: 0L },
        displayInteractionDelegate = { clockId, clockType, options, isClock, disregardBlockUnblock ->
            if (clockId != null && clockType != null) {
                // Requests with a null id or type are dropped silently, and a null
                // disregardBlockUnblock counts as false.
                interactionController.displayInteraction(
                    id = clockId,
                    type = clockType,
                    options = options,
                    isInitiatedByClock = isClock,
                    disregardBlockUnblock = disregardBlockUnblock ?: false,
                )
            }
        },
    )
}
