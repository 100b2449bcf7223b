/*
 * Applies a verified channel result to the overlay, restoring saved configuration when it is valid
 * for the verified slug and otherwise requesting channel info for the old and verified slugs.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.useCase.channel.VerifyChannels
import com.valnolio.inthegametv.itg.ITGSavedState
import com.valnolio.inthegametv.utils.LazySuspend

class LoadChannelBlock(
    private val savedState: ITGSavedState?,
    private val result: LazySuspend<VerifyChannels.Result>,
    private val overlay: ITGOverlayView,
) {

    suspend operator fun invoke() {
        // Reuse the saved state while it still matches the verified channel
        if (savedState?.isValid(result().channelSlug ?: "") == true) {
            overlay.configurationController.restoreState(savedState, overlay.vars)
            return
        }
        overlay.getChannelInfo(
            channelSlug = result().oldChannelSlug,
            verifiedChannelSlug = result().channelSlug.orEmpty(),
            extraDataSlugs = result().oldVirtualChannels,
            verifiedExtraDataSlugs = result().virtualChannels,
            vars = overlay.vars,
        )
    }
}
