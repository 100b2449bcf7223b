package com.valnolio.inthegametv

import androidx.lifecycle.lifecycleScope

/**
 * The shared controllers are read once here, so they must already be set when this runs. The
 * binding goes through getter and setter lambdas, so a replaced binding is seen later.
 */
internal fun ITGOverlayView.createConfigurationController(): ITGConfigurationController {
    // releaseResources calls nothing when no listener is set.
    return ITGConfigurationController(
        lifecycleScope = lifecycleScope,
        getBinding = { binding },
        removeAllViews = { removeAllViews() },
        getContext = { context },
        getResources = { resources },
        getSelf = { this },
        attachVideoInternal = { attachVideoInternal() },
        prepareGestures = { prepareGestures() },
        initializeITGFromBundle = { details, channelUpdate ->
            initializeITGFromBundle(details, channelUpdate)
        },
        loadChannel = { loadChannel() },
        stopChannelLoad = { stopChannelLoad() },
        updateBinding = { newBinding -> binding = newBinding },
        setLayoutDirection = { layoutDirection = it },
        flexiController = flexiController,
        sequenceManager = sequenceManager,
        clockController = clockController,
        quickLogController = quickLogController,
        liveController = liveController,
        releaseResources = {
            listener?.overlayWillResetVideoRect(0)
            listener?.overlayRequestedResetResizeMode()
            listener?.overlayReleasedVolumeLevel()
        },
    )
}
