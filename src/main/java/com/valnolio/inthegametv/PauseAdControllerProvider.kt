/*
 * Builds a PauseAdController wired to the overlay view, and exposes two helpers that turn the view
 * into the clock and close callbacks the controller receives. Sequence closing is put together
 * inline from the view's sequence manager and flexi controller.
 */
package com.valnolio.inthegametv

import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.data.OverlayKind
import com.valnolio.inthegametv.domain.model.ActualClock

// Provides a PauseAdController instance to ITGOverlayView
internal class PauseAdControllerProvider(
    private val view: ITGOverlayView
) : () -> PauseAdController {
    /**
     * The scope and context lambdas read the view each time they are called, not once here.
     */
    override fun invoke(): PauseAdController =
        PauseAdController(
          displayClock = pauseAdAction(view),
          closeFlexi = pauseAdCallback(view),
          closeSequence = { mediaId ->
            val isFlexiInProgress = (view.sequenceManager.lastActivityOverlayKind == OverlayKind.FLEXI)
            val lastActivityId = view.sequenceManager.lastActivityId
            view.sequenceManager.closeSequenceById(mediaId)
            if (isFlexiInProgress) {
              // The flexi check and last activity id were captured before closeSequenceById ran,
              // so this branch uses their values from before the close.
              view.flexiController.cancelFlexiPrep()
              view.flexiController.closeFlexiById(lastActivityId)
            }
          },
          lifecycleScope = { view.lifecycleScope },
          contextDelegate = { view.context },
        )
}

/**
 * Each call creates a new PauseAdClockBlock and returns its bound invoke.
 */
internal fun pauseAdAction(view: ITGOverlayView): suspend (ActualClock) -> Unit = PauseAdClockBlock(view)::invoke
internal fun pauseAdCallback(view: ITGOverlayView): (String) -> Unit = PauseAdCancelBlock(view)::invoke
