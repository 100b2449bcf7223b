/*
 * Stores a list of ad metadata through the repository without suspending; GetAdsMetadata and
 * AdjustTimestamp read such metadata back through getAdsMetadata on the repository.
 */
package com.valnolio.inthegametv.domain.useCase.ads

import com.valnolio.inthegametv.AdItemMetadata
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class SetAdsMetadata(
    private val channelRepository: ChannelRepository,
) : NotSuspendableUseCase<SetAdsMetadata.Param, Unit>() {
    override fun execute(parameters: Param) {
        channelRepository.setAdsMetadata(parameters.adsMetadata)
    }

    data class Param(val adsMetadata: List<AdItemMetadata>)
}
