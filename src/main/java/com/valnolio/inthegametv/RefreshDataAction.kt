package com.valnolio.inthegametv

import com.valnolio.inthegametv.domain.useCase.channel.VerifyChannels

internal class RefreshDataAction(
    private val view: ITGOverlayView,
    private val result: VerifyChannels.Result,
) {
    /**
     * Channel info is fetched again as a resume, with the old and new slugs and virtual channels
     * plus the view's current vars.
     */
    suspend operator fun invoke() = view.getChannelInfo(
        resuming = true,
        oldChannelSlug = result.oldChannelSlug,
        channelSlug = result.channelSlug,
        oldVirtualChannels = result.oldVirtualChannels,
        virtualChannels = result.virtualChannels,
        overrideBodyVarsJSONString = view.vars,
    )
}
