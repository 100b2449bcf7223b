package com.valnolio.inthegametv

import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.data.OverlayKind

// Provides a PauseAdController instance to ITGOverlayView
internal class PauseAdControllerProvider(
    private val view: ITGOverlayView
) : () -> PauseAdController {
    /**
     * The flexi state and last activity id are read before closeSequenceById runs, so a flexi that
     * was active when the pause ad ended is still found and closed.
     */
    override fun invoke(): PauseAdController =
        PauseAdController(
          pauseAd = pauseAdAction(view),
          progressCallback = pauseAdCallback(view),
          onPauseAdDone = { mediaId ->
            val isFlexiInProgress = (view.sequenceManager.getLastActivityOverlayKind() == OverlayKind.FLEXI)
            val lastActivityId = view.sequenceManager.getLastActivityId()
            view.sequenceManager.closeSequenceById(mediaId)
            if (isFlexiInProgress) {
              view.flexiController.cancelFlexiPrep()
              view.flexiController.closeFlexiById(lastActivityId)
            }
          },
          lifecycleScope = { view.lifecycleScope },
          context = { view.context },
        )
}
