package com.valnolio.inthegametv

import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.utils.isPortrait

// Provides a SequenceManager instance to ITGOverlayView
internal class SequenceManagerProvider(private val view: ITGOverlayView) :
  () -> SequenceManager {
  /**
   * lifecycleScope is read once at creation, not through a lambda. Activities are always shown
   * as initiated by the sequence, and orientation is checked on every call.
   */
  override fun invoke(): SequenceManager =
    SequenceManager(
      lifecycleCoroutineScope = view.lifecycleScope,
      displayInteraction = { id, moduleId, options, disregardBlockUnblock ->
        view.interactionController.displayInteraction(
          id = id,
          type = moduleId,
          options = options,
          isInitiatedBySequence = true,
          disregardBlockUnblock = disregardBlockUnblock
        )
      },
      isPortrait = { view.context.isPortrait }
    )
    }
