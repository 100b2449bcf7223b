/*
 * Reloads channel info for the overlay view as a refresh, passing both old and verified channel
 * and extra slugs from a verification result.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.useCase.channel.VerifyChannels

internal class RefreshDataAction(
    private val view: ITGOverlayView,
    private val result: VerifyChannels.Result,
) {
    /**
     * A null verified channel slug is passed as an empty string.
     */
    suspend operator fun invoke() = view.getChannelInfo(
        isRefresh = true,
        channelSlug = result.oldChannelSlug,
        verifiedChannelSlug = result.channelSlug.orEmpty(),
        extraDataSlugs = result.oldVirtualChannels,
        verifiedExtraDataSlugs = result.virtualChannels,
        vars = view.vars,
    )
}
