/*
 * Returns the repository's ad metadata without suspending; unlike AdjustTimestamp it catches
 * nothing, so an IllegalStateException from the repository reaches the caller.
 */
package com.valnolio.inthegametv.domain.useCase.ads

import com.valnolio.inthegametv.AdItemMetadata
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class GetAdsMetadata(
    private val channelRepository: ChannelRepository,
) : NotSuspendableUseCase<Unit, List<AdItemMetadata>>() {
    override fun execute(parameters: Unit): List<AdItemMetadata> = channelRepository.getAdsMetadata()
}
