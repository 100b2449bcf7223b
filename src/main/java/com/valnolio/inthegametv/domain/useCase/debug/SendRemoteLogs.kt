/*
 * Uploads pending debug logs using the log levels set on the current channel; the channel is read
 * first and its logLevels go unchanged to the debug repository.
 */
package com.valnolio.inthegametv.domain.useCase.debug

import com.valnolio.inthegametv.domain.repository.ChannelRepository
import com.valnolio.inthegametv.domain.repository.DebugRepository
import com.valnolio.inthegametv.domain.useCase.base.UseCase
import kotlinx.coroutines.Dispatchers

class SendRemoteLogs(
    private val debugRepository: DebugRepository,
    private val channelRepository: ChannelRepository
) : UseCase<Unit, Unit>(Dispatchers.IO) {

    override suspend fun execute(parameters: Unit) {
        val logLevels = channelRepository.getCurrentChannel().logLevels
        debugRepository.uploadPendingLogs(logLevels)
    }
}
