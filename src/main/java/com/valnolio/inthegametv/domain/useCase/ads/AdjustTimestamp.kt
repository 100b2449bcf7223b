/*
 * Maps a timestamp to one that allows for ads by adding the durations of stored ads that fall
 * before it.
 */
package com.valnolio.inthegametv.domain.useCase.ads

import com.valnolio.inthegametv.AdItemMetadata
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.useCase.base.SimpleUseCase
import kotlinx.coroutines.Dispatchers

class AdjustTimestamp(
    private val channelRepository: ChannelRepository,
) : SimpleUseCase<AdjustTimestamp.Param, Long>(Dispatchers.IO) {
    override suspend fun execute(parameters: Param): Long {
        val effectiveTime = parameters.effectiveTime
        val adsMetadata: List<AdItemMetadata> = try {
            channelRepository.getAdsMetadata()
        } catch (e: IllegalStateException) {
            emptyList()
        }
        // Sum the durations of all ads that start before the shifted timestamp
        val adTimeOffset = adsMetadata.fold(0L) { acc, metadata ->
            if (metadata.timeMillis <= effectiveTime + acc) {
                acc + metadata.durationMillis
            } else {
                acc
            }
        }
        return effectiveTime + adTimeOffset
    }

    data class Param(val effectiveTime: Long)
}
