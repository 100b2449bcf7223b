/*
 * Resets per-channel state synchronously. Playback is marked not playing at timestamp 0, and the
 * current channel, runtime variables and ads metadata are cleared. Debug logging then drops its
 * pending logs.
 */
package com.valnolio.inthegametv.domain.useCase.channel

import com.valnolio.inthegametv.data.repository.DebugRepositoryImpl
import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.DebugRepository
import com.valnolio.inthegametv.domain.useCase.base.NotSuspendableUseCase

class ReleaseChannelData(
    val channelRepository: ChannelRepository,
    val debugRepository: DebugRepository
    ) : NotSuspendableUseCase<Unit, Unit>() {
    override fun execute(parameters: Unit) {
        channelRepository.setCurrentVideoState(false)
        channelRepository.setCurrentVideoTimestamp(0L)
        channelRepository.clearCurrentChannel()
        channelRepository.setRuntimeVars(emptyMap())
        channelRepository.clearAdsMetadata()
        debugRepository.clearPendingLogs()
        // Pending logs are cleared before the logger is switched to PENDING mode, so none from the
        // released channel remain.
        debugRepository.setLoggerMode(DebugRepositoryImpl.LoggerMode.PENDING)
    }

}
