/*
 * Shows the given clock through the overlay's clock controller, passing true as the second
 * argument.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.model.ActualClock

class PauseAdClockBlock(
    private val overlay: ITGOverlayView,
) {
    suspend operator fun invoke(clock: ActualClock) {
        overlay.clockController.displayClockSynchronously(clock, true)
    }
}
