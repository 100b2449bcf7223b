/*
 * Wires an ITGConfigurationController to this overlay view: layout work (binding, removing views,
 * layout direction, gestures, attaching video) and channel loading or stopping go through
 * delegates that call back into the view. The flexi, sequence, clock, quick-log and live
 * controllers are passed as this view's own instances, so the configuration controller and the
 * view act on the same ones.
 */
package com.valnolio.inthegametv

import androidx.lifecycle.lifecycleScope

internal fun ITGOverlayView.createConfigurationController(): ITGConfigurationController {
    // restoreVideoState calls nothing when no listener is set.
    return ITGConfigurationController(
        lifecycleScope = lifecycleScope,
        bindingDelegate = { binding },
        removeAllViewsDelegate = { removeAllViews() },
        contextDelegate = { context },
        resourcesDelegate = { resources },
        parentDelegate = { this },
        attachVideoInternalDelegate = { attachVideoInternal() },
        prepareGesturesDelegate = { prepareGestures() },
        initializeITGFromBundleDelegate = { details, channelUpdate ->
            initializeITGFromBundle(details, channelUpdate)
        },
        loadChannelDelegate = { loadChannel() },
        stopChannelLoadDelegate = { stopChannelLoad() },
        updateBindingDelegate = { newBinding -> binding = newBinding },
        updateLayoutDirection = { layoutDirection = it },
        flexiController = flexiController,
        sequenceManager = sequenceManager,
        clockController = clockController,
        quickLogController = quickLogController,
        liveController = liveController,
        restoreVideoState = {
            listener?.overlayWillResetVideoRect(0)
            listener?.overlayRequestedResetResizeMode()
            listener?.overlayReleasedVolumeLevel()
        },
    )
}
