/*
 * Builds the overlay view's SequenceManager, which shows interactions through the view's
 * interaction controller and asks the view's context for orientation.
 */
package com.valnolio.inthegametv

import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.utils.isPortrait

// Provides a SequenceManager instance to ITGOverlayView
internal class SequenceManagerProvider(private val view: ITGOverlayView) :
  () -> SequenceManager {
  /**
   * The lifecycle scope is read once here; the lambda's first and second arguments go on as id and
   * type, always marked as started by a sequence.
   */
  override fun invoke(): SequenceManager =
    SequenceManager(
      lifecycleCoroutineScope = view.lifecycleScope,
      displayInteraction = { imageUrl, linkUrl, options, ignoreFreezeState ->
        view.interactionController.displayInteraction(
          id = imageUrl,
          type = linkUrl,
          options = options,
          isInitiatedBySequence = true,
          disregardBlockUnblock = ignoreFreezeState
        )
      },
      isPortrait = { view.context.isPortrait() }
    )
    }
