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
          displayClock = { PauseAdClockBlock(view)(it) },
          closeFlexi = { PauseAdCancelBlock(view)(it) },
          closeSequence = { mediaId ->
            val isFlexiInProgress = (view.sequenceManager.lastActivityOverlayKind == OverlayKind.FLEXI)
            val lastActivityId = view.sequenceManager.lastActivityId
            view.sequenceManager.closeSequenceById(mediaId)
            if (isFlexiInProgress) {
              PauseAdCancelBlock(view)(lastActivityId)
            }
          },
          lifecycleScope = { view.lifecycleScope },
          contextDelegate = { view.context },
        )
}
