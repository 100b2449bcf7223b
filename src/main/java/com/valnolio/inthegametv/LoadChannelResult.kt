/*
 * Runs channel verification for the overlay's account and channel slug plus the extra slugs, with
 * null extras sent as an empty list.
 */
package com.valnolio.inthegametv

import com.valnolio.inthegametv.di.VerifyChannelsFactory
import com.valnolio.inthegametv.domain.useCase.channel.VerifyChannels

class LoadChannelResult(
    private val overlay: ITGOverlayView,
    private val extraDataSlugs: List<String>?,
) {
    suspend operator fun invoke() =
        VerifyChannelsFactory()(
            VerifyChannels.Param(
                overlay.accountId,
                overlay.channelSlug,
                extraDataSlugs ?: emptyList(),
            ),
        )
}
