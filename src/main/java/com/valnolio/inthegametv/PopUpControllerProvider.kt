/*
 * Builds an ITGPopUpController whose callbacks reach back into the overlay view, reading the
 * binding and listener each time they run.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.data.OverlayKind

// Provides an ITGPopUpController instance to ITGOverlayView
internal class PopUpControllerProvider(private val view: ITGOverlayView) :
  () -> ITGPopUpController {
  override fun invoke(): ITGPopUpController =
    ITGPopUpController(
      getBinding = { view.binding },
      overlayRequestedPlay = {
        view.listener?.overlayRequestedPlay()
      },
      onActivityClosed = { id, closeInitiator ->
        view.sequenceManager.onActivityClosed(
          activityId = id,
          isInitiatedBySequenceItem = false,
          closeInitiator = closeInitiator,
          overlayKind = OverlayKind.POP_UP
        )
        view.interactionController.onActivityDisappeared(ITGContent.POPUP)
      },
    )
}
