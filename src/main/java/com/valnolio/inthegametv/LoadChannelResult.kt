package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.useCase.channel.VerifyChannels

class LoadChannelResult(
    private val overlay: ITGOverlayView,
    private val extraDataSlugs: List<String>?,
) {
    /**
     * Verifies the overlay's current account and channel; a null extraDataSlugs is sent as an
     * empty list.
     */
    suspend operator fun invoke() =
        UseCaseModule.verifyChannels(
            VerifyChannels.Param(
                overlay.accountId,
                overlay.channelSlug,
                extraDataSlugs ?: emptyList(),
            ),
        )
}
